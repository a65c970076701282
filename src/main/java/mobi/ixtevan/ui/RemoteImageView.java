/*
 * An ImageView that shows an image fetched by Universal Image Loader from a URL. It passes itself
 * to the loader as both the loading and the progress listener, and forwards each callback to an
 * optional outside listener. It also carries a string key, read from the "key" styleable attribute
 * or set in code. Options set through setDisplayImageOptions take effect only on the next load
 * that setImageUrl starts.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import mobi.ixtevan.framework.R;

/**
 * ImageView that loads its image from a URL through the image loader
 */
public class RemoteImageView extends android.widget.ImageView implements ImageLoadingListener, ImageLoadingProgressListener {

    /**
     * Last requested URL; setImageUrl compares against it to skip reloading the same image.
     */
    String url = null;
    /**
     * Handed to the loader on each load; null until setDisplayImageOptions is called.
     */
    DisplayImageOptions displayOptions = null;
    /**
     * Outside receiver for loading callbacks; null means they are dropped.
     */
    private ImageLoadingListener loadingListener;
    private ImageLoadingProgressListener progressListener;

    /**
     * Null when the layout gives no "key" attribute and setKey was never called.
     */
    private String key;

    public RemoteImageView(Context context) {
        super(context);
        readAttributes(context, null, -1, -1);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, -1, -1);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, -1);
    }

    public void setDisplayImageOptions(DisplayImageOptions displayOpts) {
        displayOptions = displayOpts;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only the layout attributes and the theme are read here; defStyleAttr and defStyleRes are
        // not passed on. The finally block recycles the TypedArray even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Key, 0, 0);
        try {
            key = a.getString(R.styleable.Key_key);
        } finally {
            a.recycle();
        }
    }

    /**
     * Set the image URL that is to be displayed in this view
     *
     * @param imageUrl String with the image URL
     */
    public void setImageUrl(String imageUrl) {
        // Repeating the current URL returns early and keeps the shown bitmap and any running load.
        // A null imageUrl always falls through, since the check needs url non-null and equal.
        if (url != null && url.equals(imageUrl)) {
            return;
        }
        // Clears the old picture so it is not shown while the new URL loads.
        setImageResource(0);

        // Cancels before the URL changes, so a pending load for the old URL does not finish into
        // this view.
        ImageLoader.getInstance().cancelDisplayTask(this);

        url = imageUrl;

        loadImage();

    }

    private void loadImage() {
        // "this" is passed twice, once as the loading listener and once as the progress listener,
        // so the callbacks go through the overrides below.
        ImageLoader.getInstance().displayImage(url, this, displayOptions, this, this);
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Forwards only when an outside progress listener is set; otherwise updates are dropped.
        if (progressListener != null) {
            progressListener.onProgressUpdate(imageUri, view, current, total);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Each loading callback is forwarded only if setLoadingListener supplied a non-null
        // listener.
        if (loadingListener != null) {
            loadingListener.onLoadingCancelled(imageUri, view);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadingListener != null) {
            loadingListener.onLoadingComplete(imageUri, view, loadedImage);

        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (loadingListener != null) {
            loadingListener.onLoadingFailed(imageUri, view, failReason);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (loadingListener != null) {
            loadingListener.onLoadingStarted(imageUri, view);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setLoadingListener(ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public String getKey() {
        return key;
    }

    /**
     * Overrides any key read from the layout.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
