/*
 * Backs a searchable, fast-scrolling list of countries. The full list stays in countries, and
 * filteredCountries holds the rows on screen. The filter replaces filteredCountries and notifies
 * the list, and getCount, getCountry and getView all read the filtered list. Section letters are
 * collected once in the constructor from the full list, and getPositionForSection maps a section
 * to a row of the filtered list. Selected countries show a favourite icon in place of their
 * initial letter.
 */
package mobi.ixtevan.zainiqroaming.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class CountryAdapter extends BaseAdapter implements Filterable,
        SectionIndexer {

    Context context;
    LayoutInflater inflater;

    ArrayList<Country> countries;
    ArrayList<Country> filteredCountries;

    private String sectionLetters = "";

    CharSequence lastQuery;

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            lastQuery = constraint;
            FilterResults results = new FilterResults();
            // An empty query returns count -1 with no values, and publishResults reads that as a
            // signal to show the full list again.
            if (constraint.length() == 0) {
                results.count = -1;
                return results;
            } else
                results.count = 0;
            ArrayList<Country> matches = new ArrayList<Country>();
            for (int i = 0; i < countries.size(); i++) {
                // && binds tighter than ||, so a row matches when its lowercased name contains the
                // query and is longer than one character, or when its number code contains the
                // query and its country code is non-empty; for example, query "96" matches a
                // country whose number code is 964.
                if (countries.get(i).name
                        .toLowerCase(Locale.getDefault())
                        .contains(constraint.toString().toLowerCase())
                        && countries.get(i).name.length() > 1
                        || countries.get(i).numberCode.contains(constraint
                        .toString()) && countries.get(i).countryCode.length() > 0) {
                    matches.add(countries.get(i));
                }
            }
            results.values = matches;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The framework calls publishResults on the UI thread, so the list swap and
            // notifyDataSetChanged both happen there.
            if (results.count == -1) {
                filteredCountries = countries;
            } else {
                filteredCountries = (ArrayList<Country>) results.values;
            }
            notifyDataSetChanged();
        }
    };

    public CountryAdapter(Context context, LayoutInflater inflater,
                          ArrayList<Country> countries) {
        this.context = context;
        this.inflater = inflater;
        this.countries = countries;
        // Both fields start as the same list object, so the unfiltered view reads countries
        // directly.
        this.filteredCountries = countries;

        // Collect the distinct initial letters used as section index
        for (Country country : filteredCountries) {
            // A country with an empty name leaves s empty, and because every string contains the
            // empty string, nothing is added for it. Letters are added uppercased, in order of
            // first appearance.
            String s = "";
            if (!country.name.isEmpty()) {
                s = country.name.substring(0, 1);
            }
            if (!sectionLetters.contains(s)) {
                sectionLetters += s.toUpperCase();
            }
        }
    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Country getCountry(int position) {
        return filteredCountries.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final CountryViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_country, parent, false);
            viewHolder = new CountryViewHolder();
            viewHolder.favIcon = (ImageView) view.findViewById(R.id.fav_icon);
            viewHolder.initialLetter = (FFTextView) view
                    .findViewById(R.id.initial_letter);
            viewHolder.countryName = (FFTextView) view
                    .findViewById(R.id.country_name);
            viewHolder.countryNumberCode = (FFTextView) view
                    .findViewById(R.id.country_number_code);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) view.getTag();
        }

        char ch;
        if (getCountry(position).name.isEmpty()) {
            ch = ' ';
        } else {
            ch = getCountry(position).name.charAt(0);
        }
        if (getCountry(position).selected) {
            viewHolder.favIcon.setVisibility(View.VISIBLE);
            viewHolder.initialLetter.setVisibility(View.INVISIBLE);
            viewHolder.countryName.setTextColor(ContextCompat.getColor(context, R.color.text_item_tariff_favorite));
            viewHolder.countryNumberCode.setTextColor(ContextCompat.getColor(context, R.color.text_item_tariff_favorite));
        } else {
            viewHolder.favIcon.setVisibility(View.INVISIBLE);
            viewHolder.initialLetter.setVisibility(View.VISIBLE);
            viewHolder.countryName.setTextColor(ContextCompat.getColor(context, R.color.text_item_tariff));
            viewHolder.countryNumberCode.setTextColor(ContextCompat.getColor(context, R.color.text_item_tariff));
            // In an unselected row the letter is shown only on the first row of a run with the
            // same initial: for Iran placed after Iraq, the previous name starts with "I", so
            // Iran's letter is hidden. A row with an empty name uses a space as its initial.
            if (position <= 0 || !filteredCountries.get(position - 1).name.startsWith(String.valueOf(ch))) {
                viewHolder.initialLetter.setText(String.valueOf(ch));
            } else {
                viewHolder.initialLetter.setVisibility(View.INVISIBLE);
            }
        }

        // In right-to-left languages the name is right-aligned and the plus sign goes after the
        // code, so code 964 reads "964+" instead of "+964".
        if (AppUtils.isRtl(AppUtils.getLanguage())) {
            viewHolder.countryName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            viewHolder.countryNumberCode.setText(getCountry(position).numberCode.concat("+"));
        } else {
            viewHolder.countryNumberCode.setText("+".concat(getCountry(position).numberCode));
        }

        viewHolder.countryName.setText(getCountry(position).name);
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Searches from the requested section downward. For each section it returns the first
     * non-selected row whose name starts with that section's letter; a digit section matches
     * names starting with any digit 0 to 9. Returns 0 when nothing matches.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // A section whose letter is a digit matches any name that begins with a digit from
                // 0 to 9, not only that digit. Selected rows are passed over in both branches. If
                // section i has no matching row, the loop falls back to i-1, so a request for C
                // with no C rows lands on the first B row.
                if (Character.isDigit(sectionLetters.charAt(i))) {
                    for (int k = 0; k <= 9; k++) {
                        if (getCountry(j).name.startsWith(String.valueOf(k))
                                && !getCountry(j).selected) {
                            return j;
                        }
                    }
                } else {
                    if (getCountry(j).name.startsWith(String.valueOf(sectionLetters.charAt(i)))
                            && !getCountry(j).selected) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns one single-letter section for each collected letter, in the order the
        // constructor built them.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    class CountryViewHolder {
        ImageView favIcon;
        FFTextView initialLetter;
        FFTextView countryName;
        FFTextView countryNumberCode;
    }

}
