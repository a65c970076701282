/*
 * A TextView that, when not in the layout editor, mirrors horizontal gravity for right-to-left
 * locales and applies the font feature if one is registered. It also opts out of autofill. Every
 * constructor calls readAttributes after the superclass has applied the XML attributes. A static
 * helper either shows text or hides the view when the text is null; the two instance methods pick
 * the hidden state for it.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.feature.font.FontFeature;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

public class FFTextView extends TextView {

	public FFTextView(Context context) {
		super(context);
		readAttributes(context, null, -1, -1);

	}

	public FFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, -1, -1);

	}

	public FFTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle, -1);

	}

	/**
	 * The four-argument TextView constructor exists only from API 21 on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FFTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs, defStyleAttr, defStyleRes);

	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// The layout preview skips the Features lookups.
		if (isInEditMode()) {
			return;
		}

		// The locale feature must be registered, because its result is cast and used directly.
		// Example: LEFT|TOP becomes RIGHT|TOP.
		if (((LocaleFeature) Features.getFeature(ResourceIds.Id.feature_multilanguage)).isRtl()) {
			if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
				setGravity((getGravity() & ~Gravity.LEFT) | Gravity.RIGHT);
			} else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
				setGravity((getGravity() & ~Gravity.RIGHT) | Gravity.LEFT);
			}
		}

		// A null font feature leaves the default typeface.
		if (Features.getFeature(ResourceIds.Id.feature_fonts) != null) {
			((FontFeature) Features.getFeature(ResourceIds.Id.feature_fonts)).applyTo(this);
		}
	}

	@Override
	public int getAutofillType() {
		// Keeps this view out of Android autofill.
		return AUTOFILL_TYPE_NONE;
	}

	/**
	 * INVISIBLE on null text keeps the view's layout space.
	 */
	public void setTextOrInvisible(String text) {
		setTextOrVisibility(this, text, View.INVISIBLE);
	}

	/**
	 * GONE on null text also removes the view's layout space.
	 */
	public void setTextOrGone(String text) {
		setTextOrVisibility(this, text, View.GONE);
	}

	/**
	 * Works on any TextView. A null text leaves the old text in place and only changes visibility.
	 * An empty string counts as text, so the view becomes VISIBLE with nothing shown.
	 */
	public static void setTextOrVisibility(TextView tv, String text, int visibility) {
		if (text == null) {
			tv.setVisibility(visibility);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

}
