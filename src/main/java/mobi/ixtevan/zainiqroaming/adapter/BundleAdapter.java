/*
 * Fills a list view with one item_bundle row per Offer. getView reuses recycled rows through a
 * BundleViewHolder stored in the view's tag. It sets the name and description, loads the offer
 * image asynchronously with a placeholder shown meanwhile, and shows or hides the expiry row and
 * the separator. The constructor keeps the caller's list by reference, so a caller that changes
 * the list must call notifyDataSetChanged.
 */
package mobi.ixtevan.zainiqroaming.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.Offer;
import mobi.ixtevan.zainiqroaming.utils.RoundedImageView;

public class BundleAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    ArrayList<Offer> bundles;

    public BundleAdapter(Context context, LayoutInflater inflater,
                         ArrayList<Offer> bundles) {
        this.context = context;
        this.inflater = inflater;
        this.bundles = bundles;
    }

    @Override
    public int getCount() {
        return bundles.size();
    }

    @Override
    public Object getItem(int position) {
        return getBundle(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Offer getBundle(int position) {
        return bundles.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final BundleViewHolder viewHolder;

        // A null view means there is no row to reuse, so the layout is inflated and its child
        // views are looked up once and cached in the tag; otherwise the cached holder is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.item_bundle, parent, false);
            viewHolder = new BundleViewHolder();
            viewHolder.title = (FFTextView) view.findViewById(R.id.bundle_title);
            viewHolder.activatedLayout = view.findViewById(R.id.activated_layout);
            viewHolder.image = (RoundedImageView) view.findViewById(R.id.imageview_bundle);
            viewHolder.description = (FFTextView) view.findViewById(R.id.bundle_description);
            viewHolder.activatedDate = (FFTextView) view.findViewById(R.id.bundle_activated_date);
            viewHolder.separator = view.findViewById(R.id.view_separator);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (BundleViewHolder) view.getTag();
        }

        final Offer item = getBundle(position);

        viewHolder.title.setText(item.offerName);
        viewHolder.description.setText(item.description);

        if (item.buttonStatus == 0) {
            viewHolder.activatedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.activatedLayout.setVisibility(View.GONE);
        }

        // A null or empty image URL skips the loader, and the placeholder with a transparent
        // border is shown straight away.
        if (item.image != null && !item.image.isEmpty()) {
            ImageLoader.getInstance().displayImage(item.image, viewHolder.image, new ImageLoadingListener() {
                // The placeholder is set when loading starts and again when it fails, so a
                // recycled row drops the picture from its earlier binding.
                @Override
                public void onLoadingStarted(String s, View view) {
                    viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.bundles_placeholder));
                    viewHolder.image.setBorderColor(Color.TRANSPARENT);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.bundles_placeholder));
                    viewHolder.image.setBorderColor(Color.TRANSPARENT);
                }

                // On success the URL is handed to the rounded view through setImageUrl, and the
                // transparent border is replaced by the image_border_transparent_white color.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewHolder.image.setImageUrl(item.image);
                    viewHolder.image.setBorderColor(ContextCompat.getColor(context, R.color
                            .image_border_transparent_white));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.bundles_placeholder));
            viewHolder.image.setBorderColor(Color.TRANSPARENT);
        }

        // A non-empty expiry date shows the activated row with that date; otherwise the row is
        // hidden.
        if (item.expiryDate != null && !item.expiryDate.isEmpty()) {
            viewHolder.activatedLayout.setVisibility(View.VISIBLE);
            viewHolder.activatedDate.setText(item.expiryDate);
        } else {
            viewHolder.activatedLayout.setVisibility(View.GONE);
        }

        // The separator is hidden only on the last row: with 5 offers, position 4 has none and
        // positions 0 to 3 show it.
        if (getCount() - 1 == position) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's child views so getView can skip findViewById on recycled rows.
     */
    class BundleViewHolder {
        FFTextView title;
        FFTextView description;
        View activatedLayout;
        FFTextView activatedDate;
        RoundedImageView image;
        View separator;
    }

}
