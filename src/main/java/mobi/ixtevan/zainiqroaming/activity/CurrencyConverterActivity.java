/*
 * Converts an amount typed for one currency into each of the user's saved currencies, which are
 * listed below it with an add-currency footer. Rates come from the server when auto-update is on
 * or refresh is confirmed, and otherwise from storage or a bundled asset. Whenever a saved list is
 * present, both paths end in selectCurrency. It picks the top currency from the top_currency_name
 * preference and rebuilds the rows. Typing an amount builds a fresh CurrencyConverterAdapter for
 * the parsed value, and tapping a row makes that currency the top one and remembers it.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.ui.ImageView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.adapter.CurrencyConverterAdapter;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;
import mobi.ixtevan.zainiqroaming.model.response.CurrencyResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class CurrencyConverterActivity extends BaseHeaderActivity {

	ImageView mainFlag;
	FFTextView mainCurrencyTitle;
	FFEditText mainCurrencyValue;
	ListView currenciesList;
	CurrencyConverterAdapter currencyAdapter;
	ArrayList<CurrencyRate> allCurrencies = new ArrayList<CurrencyRate>();
	/**
	 * savedCurrencies is the user's saved list, and its first entry is the default top currency.
	 * otherCurrencies is a clone of it without the selected entry and backs the list rows.
	 */
	ArrayList<CurrencyRate> savedCurrencies = new ArrayList<CurrencyRate>(), otherCurrencies = new ArrayList<CurrencyRate>();
	double rate = 1;
	CurrencyRate selectedCurrency;
	TextWatcher valueWatcher;

	@Override
	public void initViews(Bundle savedInstanceState) {

		// The label starts from the stored stamp and is updated if a server response is handled.
		if (isAutoUpdateEnabled()) loadCurrenciesFromServer();
		setLastUpdate(AppUtils.Storage.getLastUpdate("currencies", getClass(), "07-09-2017"));
		setTitleRes(R.string.menu_currency_converter);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mainFlag = (ImageView) findViewById(R.id.main_flag);
		mainCurrencyTitle = (FFTextView) findViewById(R.id.main_currency_title);
		mainCurrencyValue = (FFEditText) findViewById(R.id.main_currency_value);
		currenciesList = (ListView) findViewById(R.id.currencies);

		valueWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text, or text that is not yet a number such as "." or "-", is skipped, so
				// the last conversion stays on screen.
				try {
					if (!s.toString().equals("")) showConverted(Double.parseDouble(s.toString()));
				} catch (NumberFormatException e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mainCurrencyValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mainCurrencyValue.addTextChangedListener(valueWatcher);

		View footerView = getLayoutInflater().inflate(R.layout.layout_add_currency, currenciesList, false);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurrencyConverterActivity.this, AddCurrencyActivity.class);
				// Its result is not read here. With auto-update off, the rows are rebuilt from
				// storage on resume.
				startActivityForResult(intent, 257);
			}
		});
		currenciesList.addFooterView(footerView);

		currenciesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row positions index otherCurrencies, the list the current adapter was built
				// from.
				String to = otherCurrencies.get(position).to;
				selectCurrency(to);

				// Saving the name makes later loads, which all pass through selectCurrency, start
				// with this currency on top.
				Prefs.getPreferences(CurrencyConverterActivity.class).edit().putString("top_currency_name", to).apply();

			}
		});

		bindRefreshButton(new ActivityCallback() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				loadCurrenciesFromServer();
			}
		});

	}

	/**
	 * Puts the currency named to on top. The first saved entry is the default, and an empty name
	 * means that entry. Example: saved [IQD, USD, EUR] and to "USD" gives USD on top and rows
	 * [IQD, EUR]. If no entry matches, the first one is shown on top and also stays among the
	 * rows. savedCurrencies must be non-empty, since get(0) is read first.
	 */
	private void selectCurrency(String to) {
		selectedCurrency = savedCurrencies.get(0);
		if (to.equals("")) to = selectedCurrency.to;

		otherCurrencies = (ArrayList<CurrencyRate>) savedCurrencies.clone();

		for (int i = 0; i < savedCurrencies.size(); i++) {
			if (savedCurrencies.get(i).to.equals(to)) {
				selectedCurrency = savedCurrencies.get(i);
				otherCurrencies.remove(i);
				break;
			}
		}

		// An empty url keeps the placeholder. Otherwise the path's first character is dropped
		// before loading, and a failed load also falls back to the placeholder.
		if (!selectedCurrency.url.equals("")) {
			Bitmap currencyIcon = AppUtils.Images.loadBitmap(hostContext, selectedCurrency.url.substring(1));
			if (currencyIcon != null) mainFlag.setImageBitmap(currencyIcon);
			else
				mainFlag.setImageResource(R.drawable.currencies_placeholder);
		} else mainFlag.setImageResource(R.drawable.currencies_placeholder);

		mainCurrencyTitle.setText(selectedCurrency.to);
		// Setting 1.0 fires the watcher, which sets one adapter; the adapter set next replaces it
		// with the value 1.
		mainCurrencyValue.setText(String.valueOf(1.0));

		currencyAdapter = new CurrencyConverterAdapter(hostContext, getLayoutInflater(), otherCurrencies, selectedCurrency, 1);
		currenciesList.setAdapter(currencyAdapter);
	}

	private void showConverted(double value) {

		// The adapter is rebuilt on every amount change, and the converted values come from
		// selectedCurrency and value inside it.
		currenciesList.setAdapter(new CurrencyConverterAdapter(hostContext, getLayoutInflater(), otherCurrencies, selectedCurrency, value));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With auto-update on, the request's loadData already calls showLocalCurrencies.
		if (!isAutoUpdateEnabled()) showLocalCurrencies();
	}

	private void loadCurrenciesFromServer() {

		ApiRequestTask request = ApiRequests.currenciesRequest(hostContext);

		request.setCallback(new ServerResponseHandler(this) {

			@Override
			public void handleData(Object data, boolean fromCache) {
				super.handleData(data, fromCache);
				CurrencyResponse currencyResponse = (CurrencyResponse) data;
				// The server's popular currencies replace the saved list. Both lists are stored
				// before the top currency is selected again from the preference.
				allCurrencies = currencyResponse.getCurrencies();
				savedCurrencies = currencyResponse.getPopularCurrencies();
				long currentMillis = Calendar.getInstance().getTimeInMillis();
				AppUtils.Storage.put("currencies", allCurrencies, "07-09-2017");
				Prefs.getInstance().put("saved_currencies", savedCurrencies);
				AppUtils.Storage.putLastUpdate("currencies", CurrencyConverterActivity.class, "07-09-2017");
				selectCurrency(Prefs.getPreferences(CurrencyConverterActivity.class).getString("top_currency_name", ""));
				setLastUpdate(currentMillis);
			}

			@Override
			public void loadData() {
				super.loadData();
				// When the handler's loadData hook runs, the stored or bundled rates are shown.
				showLocalCurrencies(); 
			}
		});
		request.dispatch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_currency_converter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mainCurrencyValue != null) mainCurrencyValue.removeTextChangedListener(valueWatcher);
	}

	@Override
	public String getScreenName() {
		return "currencyConverter";
	}

	/**
	 * With no stored rates, it parses the bundled asset and stores the result. Only then, and only
	 * if no saved list exists, it seeds one with IQD and USD in asset order. If rates are stored
	 * but no saved list exists, the screen is left unchanged. Parse errors are only logged.
	 */
	public void showLocalCurrencies() {
		allCurrencies = (ArrayList<CurrencyRate>) AppUtils.Storage.get("currencies", "07-09-2017");
		savedCurrencies = (ArrayList<CurrencyRate>) Prefs.getInstance().getObject("saved_currencies", SerializableFileStorage.create());
		if (allCurrencies == null) {
			CurrencyResponse currencyResponse = new CurrencyResponse();

			try {
				currencyResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "currencieslist")));
				allCurrencies = currencyResponse.getCurrencies();
				AppUtils.Storage.put("currencies", allCurrencies, "07-09-2017");

				if (savedCurrencies == null) {

					savedCurrencies = new ArrayList<CurrencyRate>();

					for (CurrencyRate cc : allCurrencies) {
						if (cc.to.equals("IQD") || cc.to.equals("USD")) savedCurrencies.add(cc);

					}

					Prefs.getInstance().put("saved_currencies", savedCurrencies);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (savedCurrencies != null) {

			selectCurrency(Prefs.getPreferences(CurrencyConverterActivity.class).getString("top_currency_name", ""));
		}
	}

}
