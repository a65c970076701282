/*
 * Supplies a typeface for a view, or null to leave the view unchanged.
 */
package mobi.ixtevan.framework.feature.font;

import android.graphics.Typeface;
import android.view.View;

interface TypefaceProvider {

	public Typeface getTypeface(View view);
}
