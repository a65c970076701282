/*
 * Lists currencies with a search filter, an A to Z section index and a saved toggle on each row.
 * allCurrencies holds every currency, and filteredCurrencies holds the rows on screen; the filter
 * swaps filteredCurrencies. savedCurrencies is read from Prefs under "saved_currencies" when the
 * adapter is built, and it is written back under the same key after every tap. getView marks a row
 * as saved when any saved entry has the same code in to, and the row's click listener adds or
 * removes that entry.
 */
package mobi.ixtevan.zainiqroaming.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class CurrencyListAdapter extends BaseAdapter implements Filterable,
        SectionIndexer {

    Context context;
    LayoutInflater inflater;

    private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    ArrayList<CurrencyRate> allCurrencies;
    ArrayList<CurrencyRate> savedCurrencies;
    ArrayList<CurrencyRate> filteredCurrencies;

    CharSequence lastQuery;

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            lastQuery = constraint;
            FilterResults results = new FilterResults();
            // An empty query returns count -1, and publishResults turns that back into the full
            // list.
            if (constraint.length() == 0) {
                results.count = -1;
                return results;
            } else
                results.count = 0;
            ArrayList<CurrencyRate> matches = new ArrayList<CurrencyRate>();
            for (int i = 0; i < allCurrencies.size(); i++) {
                // Matching is a case-insensitive substring test on the currency code in to only,
                // and one-character codes never match; for example, "us" matches "USD".
                if (allCurrencies.get(i).to
                        .toLowerCase(Locale.getDefault())
                        .contains(constraint.toString().toLowerCase())
                        && allCurrencies.get(i).to.length() > 1) {
                    matches.add(allCurrencies.get(i));
                }
            }
            results.values = matches;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == -1) {
                filteredCurrencies = allCurrencies;
            } else {
                filteredCurrencies = (ArrayList<CurrencyRate>) results.values;
            }
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public CurrencyListAdapter(Context context, LayoutInflater inflater,
                               ArrayList<CurrencyRate> allCurrencies) {
        this.context = context;
        this.inflater = inflater;
        this.allCurrencies = allCurrencies;

        // A missing entry comes back as null, which is replaced by an empty list below, so
        // savedCurrencies is never null once the constructor finishes.
        savedCurrencies = (ArrayList<CurrencyRate>) Prefs.getInstance().getObject(
                "saved_currencies", SerializableFileStorage.create());

        this.filteredCurrencies = allCurrencies;

        if (savedCurrencies == null) {
            savedCurrencies = new ArrayList<CurrencyRate>();
        }
    }

    @Override
    public int getCount() {
        return filteredCurrencies.size();
    }

    @Override
    public Object getItem(int position) {
        return getCurrency(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public CurrencyRate getCurrency(int position) {
        return filteredCurrencies.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final CurrencyListViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_currency_list, parent,
                    false);
            viewHolder = new CurrencyListViewHolder();

            viewHolder.flag = (mobi.ixtevan.ui.ImageView) view
                    .findViewById(R.id.currency_flag);
            viewHolder.symbol = (FFTextView) view
                    .findViewById(R.id.currency_symbol);
            viewHolder.name = (FFTextView) view
                    .findViewById(R.id.currency_name);
            viewHolder.checkbox = view.findViewById(R.id.currency_checkbox);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CurrencyListViewHolder) view.getTag();
        }

        final CurrencyRate currency = getCurrency(position);

        // Empty urls skip loading because substring(1) on an empty string would throw. Otherwise
        // the path without its first character goes to loadBitmap, and a null bitmap falls back to
        // the placeholder.
        if (!currency.url.equals("")) {
            Bitmap bitmap = AppUtils.Images.loadBitmap(context, currency.url.substring(1));
            if (bitmap != null) {
                viewHolder.flag.setImageBitmap(bitmap);
            } else {
                viewHolder.flag.setImageResource(R.drawable.currencies_placeholder);
            }
        } else {
            viewHolder.flag.setImageResource(R.drawable.currencies_placeholder);
        }
        viewHolder.symbol.setText(currency.label);
        viewHolder.name.setText(currency.to);

        // Saved entries are matched by their to code, not by object identity, so a saved entry
        // matches a row even when the two are different objects.
        int index = -1;
        for (int i = 0; i < savedCurrencies.size(); i++) {
            if (currency.to.equals(savedCurrencies.get(i).to)) {
                index = i;
                break;
            }
        }

        // The checkbox view shows the saved state through its selected flag, not a checked state.
        if (index >= 0) {
            viewHolder.checkbox.setSelected(true);
        } else {
            viewHolder.checkbox.setSelected(false);
        }

        final int savedIndex = index;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savedIndex was captured at bind time. notifyDataSetChanged below rebinds the
                // rows, so it is recomputed after each change.
                if (savedIndex < 0) {
                    // A currency that is not yet saved is appended, so saved currencies keep the
                    // order in which they were tapped.
                    savedCurrencies.add(currency);
                } else {
                    // IQD and USD can't be removed from the saved list
                    if (currency.to.equals("IQD")
                            || currency.to.equals("USD")) {
                        Toast.makeText(context, "DON'T", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        savedCurrencies.remove(savedIndex);
                    }
                }
                // The whole list is written back after every tap, even after a refused removal of
                // IQD or USD, and the rows are then rebound to refresh their checkboxes.
                Prefs.getInstance().put("saved_currencies",
                        savedCurrencies);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section 0 matches codes whose first character is a digit from 0 to 9, and every
                // other section matches the alphabet letter at that index. When no row matches,
                // the search drops to the previous section, so a request for D with no D codes
                // lands on the first C code. If nothing matches at all, 0 is returned.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (String.valueOf(getCurrency(j).to.charAt(0)).equals(
                                String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (String
                            .valueOf(getCurrency(j).to.charAt(0))
                            .equals(String.valueOf(alphabet.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // The sections are always the 26 letters A to Z, whatever currencies are present.
        String[] sections = new String[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            sections[i] = String.valueOf(alphabet.charAt(i));
        }
        return sections;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Caches the row's child views, including the checkbox view whose selected state marks a saved
     * currency.
     */
    class CurrencyListViewHolder {
        mobi.ixtevan.ui.ImageView flag;
        FFTextView symbol;
        FFTextView name;
        View checkbox;
    }

}
