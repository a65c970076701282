/*
 * Walks a view hierarchy depth first and sets the provider's typeface on every TextView, including
 * subclasses. A view is left unchanged when the provider returns null.
 */
package mobi.ixtevan.framework.feature.font;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class TypefaceApplier {
	
	public static void apply(View view, TypefaceProvider provider){
		applyToView(view, provider);
	}

	private static void applyToView(View v, TypefaceProvider provider)
	{
		if (v == null)
			return;
		if (v instanceof ViewGroup)
		{
			applyToGroup((ViewGroup) v, provider);			
		} else if (v instanceof TextView) {
			TextView textView = (TextView)v;		
			Typeface typeface = provider.getTypeface(v);			
			if (typeface != null)
				textView.setTypeface(typeface);
		}
	}

    private static void applyToGroup(ViewGroup v, TypefaceProvider provider){
		for (int i = 0; i < v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			// Nested groups recurse directly, while other children go through applyToView, which
			// also skips null children.
			if (child instanceof ViewGroup) {
				applyToGroup(((ViewGroup) child), provider);
			} else {
				applyToView(child, provider);
			}
		}
	}
	
}
