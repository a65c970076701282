/*
 * Lists currency rates in an indexable list with fast scrolling, plus an optional search bar that
 * filters the list through the adapter's filter. Each time the screen resumes, onResume rebuilds
 * the adapter from the cached currency list. The refresh button fetches the list from the server,
 * stores it, records the update time and rebuilds the adapter. The header's second button toggles
 * the search bar, and the cancel button just clicks that header button, so both take the same hide
 * path. The text watcher is added in initViews and removed in onDestroy.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.adapter.CurrencyListAdapter;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;
import mobi.ixtevan.zainiqroaming.model.response.CurrencyResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import mobi.ixtevan.zainiqroaming.widget.IndexableListView;

public class AddCurrencyActivity extends BaseHeaderActivity {

    View searchLayout;
    /**
     * Replaced as a whole by cache reads in onResume and by server responses; each new adapter is
     * built around the current list.
     */
    ArrayList<CurrencyRate> currencies = new ArrayList<>();
    FFEditText searchEditText;
    View cancelSearch;
    IndexableListView currencyList;
    /**
     * Null until a list has loaded, which is why the search watcher checks it.
     */
    CurrencyListAdapter adapter;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_add_currency;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.currencies);

        setSecondButton(R.drawable.search_toggle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideSearch may leave the bar visible when it only clears the query, so the
                // selected state below is read from the visibility after the toggle.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    hideSearch();
                } else {
                    showSearch();
                }
                // Selected while the search bar is open.
                findViewById(R.id.header_second_button).setSelected(searchLayout.getVisibility() == View.VISIBLE);
            }
        });
        setExtraText(AppUtils.Storage.getCacheInfo("currencies", getClass(),"07-09-2017"));
        searchLayout = findViewById(R.id.search_layout);
        searchEditText = (FFEditText) findViewById(R.id.search_edittext);
        cancelSearch = findViewById(R.id.cancel_search);
        currencyList = (IndexableListView) findViewById(R.id.currencies);
        // Fast scroll is on only while the search bar is closed; showSearch turns it off and
        // hideSearch turns it back on.
        currencyList.setFastScrollEnabled(true);

        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through the header toggle keeps the button's selected state in step with
                // the bar.
                findViewById(R.id.header_second_button).performClick();
            }
        });

        bindRefreshButton(new ActivityCallback() {
            @Override
            public void onConfirm() {
                loadCurrencies();
            }

            @Override
            public void onCancel() {
            }
        });

        // Registered once here and removed in onDestroy.
        searchEditText.addTextChangedListener(searchWatcher);
    }

    /**
     * Fetches the rates, caches them under "currencies" and records the update time for this
     * class. It then shows them in a new adapter and updates the header timestamp.
     */
    private void loadCurrencies() {
        ApiRequestTask task = ApiRequests.currenciesRequest(hostContext);
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);
                CurrencyResponse currencyResponse = (CurrencyResponse) response;
                currencies = currencyResponse.getCurrencies();
                long timestamp = Calendar.getInstance().getTimeInMillis();
                AppUtils.Storage.put("currencies", currencies,"07-09-2017");
                AppUtils.Storage.putLastUpdate("currencies", AddCurrencyActivity.this.getClass(), "07-09-2017");
                adapter = new CurrencyListAdapter(hostContext, getLayoutInflater(), currencies);
                currencyList.setAdapter(adapter);
                AddCurrencyActivity.this.setLastUpdate(timestamp);
            }
        });
        task.dispatch();
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on the whole current query, not just the changed range. Before any list has
            // loaded there is nothing to filter.
            if (adapter != null)
                adapter.getFilter().filter(searchEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Places the list directly below the search bar with no padding and a bottom margin equal to
     * the footer height. It then focuses the field and opens the keyboard.
     */
    private void showSearch() {
        searchLayout.setVisibility(View.VISIBLE);

        currencyList.setFastScrollEnabled(false);

        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listLayoutParams.addRule(RelativeLayout.BELOW, R.id.search_layout);
        listLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height));
        currencyList.setPadding(0,0,0,0);
        currencyList.setLayoutParams(listLayoutParams);

        searchEditText.requestFocus();
        AppUtils.showKeyboard(this);

    }

    private void hideSearch() {
        // The keyboard is hidden on both presses, whether the query is cleared or the bar is
        // closed.
        AppUtils.hideKeyboard(this);
        // First press clears the query, the next one closes the search bar
        if (searchEditText.getText().length() > 0) {
            searchEditText.setText("");
        } else {
            searchLayout.setVisibility(View.GONE);

            currencyList.setFastScrollEnabled(true);
            RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listLayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height));


            // Restores the padding used while the bar is closed. The top padding clears the
            // header. The side padding goes on the right when the language is "en" and on the left
            // for any other language.
            int padding = getResources().getDimensionPixelSize(R.dimen.add_currency_side_padding);
            int topPadding = getResources().getDimensionPixelSize(R.dimen.main_header_height);
            if(AppUtils.getLanguage().equals("en"))
            currencyList.setPadding(0,topPadding,padding,0);
            else
                currencyList.setPadding(padding,topPadding,0,0);


            currencyList.setLayoutParams(listLayoutParams);

            // Posted, so the scroll to the top runs after the current message, once the new layout
            // params and padding are set.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    currencyList.setSelection(0);
                }
            });

        }
    }

    @Override
    public String getScreenName() {
        return "addCurrency";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing cache entry gives null, which leaves the current adapter and list as they are.
        currencies = (ArrayList<CurrencyRate>)AppUtils.Storage.get("currencies","07-09-2017");
       if(currencies != null){
           adapter = new CurrencyListAdapter(hostContext, getLayoutInflater(), currencies);
           currencyList.setAdapter(adapter);

       }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEditText.removeTextChangedListener(searchWatcher);
    }
}
