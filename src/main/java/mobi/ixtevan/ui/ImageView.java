package mobi.ixtevan.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Inside mobi.ixtevan.ui, the simple name ImageView refers to this class, not
 * android.widget.ImageView.
 */
public class ImageView extends RemoteImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
