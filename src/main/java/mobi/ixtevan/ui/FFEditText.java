/*
 * An EditText that, when not in the layout editor, mirrors horizontal gravity for right-to-left
 * locales and applies the font feature if one is registered. It also opts out of autofill. Every
 * constructor calls readAttributes after the superclass constructor has applied the XML
 * attributes, so the gravity it flips is the one set in the layout.
 */
package mobi.ixtevan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.feature.font.FontFeature;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;

@SuppressLint("AppCompatCustomView")
public class FFEditText extends EditText {

  public FFEditText(Context context) {
    super(context);
    readAttributes(context, null, -1, -1);
  }

  public FFEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, -1, -1);
  }

  public FFEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs, defStyle, -1);
  }

  public FFEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    readAttributes(context, attrs, defStyleAttr, -1);
  }

  private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // The layout preview skips the Features lookups below.
    if (isInEditMode()) {
      return;
    }
    // The locale feature's result is cast and used without a null check, so it must be registered.
    // Example: LEFT|CENTER_VERTICAL becomes RIGHT|CENTER_VERTICAL, and CENTER_HORIZONTAL, which
    // has neither full bit pattern, stays unchanged.
    if (((LocaleFeature) Features.getFeature(ResourceIds.Id.feature_multilanguage)).isRtl()) {
      if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
        // Clears both LEFT bits before setting RIGHT, so the result is never LEFT and RIGHT at
        // once.
        setGravity((getGravity() & ~Gravity.LEFT) | Gravity.RIGHT);
      } else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
        setGravity((getGravity() & ~Gravity.RIGHT) | Gravity.LEFT);
      }
    }

    // Fonts are optional; a null feature means the default typeface is kept.
    if (Features.getFeature(ResourceIds.Id.feature_fonts) != null) {
      ((FontFeature) Features.getFeature(ResourceIds.Id.feature_fonts)).applyTo(this);
    }
  }

  @Override
  public int getAutofillType() {
    // Keeps this field out of Android autofill.
    return AUTOFILL_TYPE_NONE;
  }
}
