/*
 * Shows a list of Bundle2 offers by title, and tapping a row opens CountryListActivity for that
 * offer. Rows are recycled through an OfferViewHolder kept in the view's tag, and in right-to-left
 * languages the title is right-aligned.
 */
package mobi.ixtevan.zainiqroaming.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.activity.CountryListActivity;
import mobi.ixtevan.zainiqroaming.model.Bundle2;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class OfferAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    ArrayList<Bundle2> offers;

    public OfferAdapter(Context context, LayoutInflater inflater,
                        ArrayList<Bundle2> offers) {
        this.context = context;
        this.inflater = inflater;
        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return getOffer(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Bundle2 getOffer(int position) {
        return offers.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final OfferViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_offer,
                    parent, false);
            viewHolder = new OfferViewHolder();
            viewHolder.name = (FFTextView) view.findViewById(R.id.offer_name_txt);
            view.setTag(viewHolder);

        } else {
            viewHolder = (OfferViewHolder) view.getTag();
        }

        final Bundle2 offer = getOffer(position);

        if (AppUtils.isRtl(AppUtils.getLanguage())) {
            viewHolder.name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        viewHolder.name.setText(getOffer(position).title);

        // The listener captures this row's offer, so each bind replaces the recycled view's
        // listener with one for the current offer.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CountryListActivity.class);
                // The extras carry the offer's countries, the offer itself, a from_offers flag set
                // to true, and the title as a string resource id. The title is an int, not text,
                // so the receiving activity must read it with the matching type.
                intent.putExtra("countries", offer.countries);
                intent.putExtra("offer", offer);
                intent.putExtra("from_offers", true);
                intent.putExtra("title", R.string.choose_country);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches the title view so recycled rows can skip findViewById.
     */
    class OfferViewHolder {
        FFTextView name;
    }

}
