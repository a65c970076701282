/*
 * Shows every currency in the given list converted from one amount. Each row gets a flag image, a
 * label and the target code. Its value is the amount times the row's rate, divided by the base
 * currency's rate. The amount and base are fixed when the adapter is built, and getView reads them
 * on every bind.
 */
package mobi.ixtevan.zainiqroaming.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class CurrencyConverterAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    ArrayList<CurrencyRate> currencies;
    CurrencyRate baseCurrency;
    double amount;

    public CurrencyConverterAdapter(Context context, LayoutInflater inflater,
                                    ArrayList<CurrencyRate> currencies, CurrencyRate baseCurrency,
                                    double amount) {
        this.context = context;
        this.inflater = inflater;
        this.currencies = currencies;
        this.baseCurrency = baseCurrency;
        this.amount = amount;
    }

    @Override
    public int getCount() {
        return currencies.size();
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
        return currencies.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final CurrencyConverterViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_currency_converter, parent,
                    false);
            viewHolder = new CurrencyConverterViewHolder();

            viewHolder.flag = (mobi.ixtevan.ui.ImageView) view
                    .findViewById(R.id.currency_flag);
            viewHolder.symbol = (FFTextView) view
                    .findViewById(R.id.currency_symbol);
            viewHolder.name = (FFTextView) view
                    .findViewById(R.id.currency_name);
            viewHolder.value = (FFTextView) view
                    .findViewById(R.id.currency_value);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CurrencyConverterViewHolder) view.getTag();
        }

        CurrencyRate currency = getCurrency(position);

        // The empty check comes first because substring(1) on an empty string would throw.
        // Otherwise the url without its first character is passed to loadBitmap, and a null result
        // falls back to the placeholder.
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

        // This pattern keeps at most two decimal places, rounds half-even and drops trailing
        // zeros.
        DecimalFormat df = new DecimalFormat("##.##");

        // Worked example: amount 100, row rate 1.5 and base rate 0.5 give 100 * 1.5 / 0.5 = 300,
        // shown as "300". These are doubles, so a base rate of 0 divides to Infinity instead of
        // throwing.
        viewHolder.value.setText(df.format(amount * currency.value
                / baseCurrency.value));

        return view;
    }

    /**
     * Caches the row's child views so recycled rows can skip findViewById.
     */
    class CurrencyConverterViewHolder {
        mobi.ixtevan.ui.ImageView flag;
        FFTextView symbol;
        FFTextView name;
        FFTextView value;
    }

}
