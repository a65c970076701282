/*
 * Shows a searchable, fast-scrolling country list and its data can come from three places: the
 * intent (when opened from offers), a stored copy, or a bundled asset. When auto-update is on for
 * lists not passed in from offers, or when refresh is confirmed, the list is reloaded from the
 * server. The title extra picks the mode. The roaming-offers title uses the offers request and its
 * own storage key, and other titles use the tariffs key. The usage-calculator and email titles
 * turn a row tap into a returned result instead of opening TariffDetailsActivity. Every load goes
 * through moveFavoritesToTop before a new CountryAdapter is set, and the search box filters
 * whichever adapter is current.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.adapter.CountryAdapter;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Bundle2;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.response.TariffsResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import mobi.ixtevan.zainiqroaming.widget.IndexableListView;

public class CountryListActivity extends BaseHeaderActivity {

	FFEditText searchEditText;
	View searchLayout, cancelSearchButton;
	IndexableListView tariffsList;
	CountryAdapter countryAdapter;
	/**
	 * The list being shown. It starts from the intent extra, is replaced by each local or server
	 * load, and is reordered in place by moveFavoritesToTop.
	 */
	ArrayList<Country> countries;
	Bundle2 offer;
	/**
	 * favoriteCount is how many favourites sit at the front after the last reorder. title starts
	 * as the tariffs string and is replaced in initViews by the title extra; it then decides the
	 * request, the storage key and what a row tap does.
	 */
	int favoriteCount = 0, title = R.string.main_section_tariffs;
	/**
	 * When true, the countries from the intent are shown as given, with no automatic load, no
	 * storage read and the last-update label hidden.
	 */
	boolean fromOffers = false;

	@Override
	public void initTracking(Bundle bundle) {
		super.initTracking(bundle);
		// Extras missing from the intent come back as null, or false for from_offers; initViews
		// relies on fromOffers having been read here first.
		countries = (ArrayList<Country>) getIntent().getSerializableExtra("countries");
		offer = (Bundle2) getIntent().getSerializableExtra("offer");
		fromOffers = getIntent().getBooleanExtra("from_offers",false);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		// Auto-update applies only to lists not handed over from offers.
		if (isAutoUpdateEnabled() && !fromOffers) loadCountries();

		// An offers list comes from the intent, so there is no stored last-update time to show.
		if (fromOffers) hideLastUpdate();

		title = getIntent().getIntExtra("title", R.string.main_section_tariffs);
		setTitleRes(title);

		// Toggles the search bar. hideSearch may only clear the text and leave the bar open, so
		// the selected state below is read back from the visibility after the call rather than
		// assumed.
		setSecondButton(R.drawable.search_toggle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (searchLayout.getVisibility() == View.VISIBLE) {
					hideSearch();
				} else {
					showSearch();
				}

				// The header button's selected state follows whether search is open.
				findViewById(R.id.header_second_button).setSelected(searchLayout.getVisibility() == View.VISIBLE);
			}
		});

		searchLayout = findViewById(R.id.search_layout);

		searchEditText = (FFEditText) findViewById(R.id.search_edittext);

		cancelSearchButton = findViewById(R.id.cancel_search);

		tariffsList = (IndexableListView) findViewById(R.id.tariffs);
		// Fast scroll stays on while search is closed; showSearch turns it off and hideSearch
		// turns it back on.
		tariffsList.setFastScrollEnabled(true);

		cancelSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel goes through the header button's click, so it runs the same toggle and
				// selected-state update instead of its own hide logic.
				findViewById(R.id.header_second_button).performClick();

			}
		});

		// Confirming refresh reloads from the server; cancelling does nothing.
		bindRefreshButton(new ActivityCallback() {

			@Override
			public void onCancel() {



			}

			@Override
			public void onConfirm() {
				loadCountries();
			}
		});

		tariffsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// For the usage-calculator and email titles, the tapped country is put on the
				// intent this screen was started with and returned as RESULT_OK.
				// EmailFeedbackActivity reads it back for its request 328. Any other title opens
				// the details screen along with the offer context.
				if (title == R.string.menu_usage_calculator || title == R.string.menu_email) {
					Intent returnIntent = getIntent();
					returnIntent.putExtra("country", countryAdapter.getCountry(position));
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					Intent intent = new Intent(CountryListActivity.this, TariffDetailsActivity.class);
					intent.putExtra("country", countryAdapter.getCountry(position));
					intent.putExtra("from_offers",fromOffers);
					intent.putExtra("offer",offer);
					startActivity(intent);
				}

			}
		});

		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		searchEditText.addTextChangedListener(searchWatcher);

	}

	/**
	 * Each change filters the current adapter with the whole field text, so clearing the field
	 * filters with an empty string.
	 */
	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			countryAdapter.getFilter().filter(searchEditText.getText().toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void showSearch() {

		searchLayout.setVisibility(View.VISIBLE);
		// With search open, the list is laid out below the search bar with its padding removed,
		// and the footer height is kept as its bottom margin.
		tariffsList.setFastScrollEnabled(false);

		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.BELOW, R.id.search_layout);

		lparams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height));

		tariffsList.setPadding(0, 0, 0, 0);
		tariffsList.setLayoutParams(lparams);

		searchEditText.requestFocus();
		AppUtils.showKeyboard(this);
	}

	private void hideSearch() {

		AppUtils.hideKeyboard(this);
		// Hiding takes two steps. If there is text, this call only clears it (the watcher then
		// refilters with empty text) and the bar stays open. A later call with an empty field
		// closes the bar.
		if (searchEditText.getText().length() > 0) {
			searchEditText.setText("");
		} else {
			searchLayout.setVisibility(View.GONE);
			tariffsList.setFastScrollEnabled(true);

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lparams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height));
			int sidePadding = getResources().getDimensionPixelSize(R.dimen.country_list_side_padding);
			int headerHeight = getResources().getDimensionPixelSize(R.dimen.main_header_height);
			// Side padding goes on the right for English and on the left otherwise. The top
			// padding restores room for the header, which showSearch had set to zero.
			if (AppUtils.getLanguage().equals("en")) tariffsList.setPadding(0, headerHeight, sidePadding, 0);
			else tariffsList.setPadding(sidePadding, headerHeight, 0, 0);
			tariffsList.setLayoutParams(lparams);

			// Posted to the main thread's queue, so the scroll back to the first row runs after
			// this click handling returns and after the new layout params were set.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					tariffsList.setSelection(0);

				}
			});
		}

	}

	/**
	 * Moves countries whose id is in the saved favoriteCountries list to the front, keeping the
	 * list's own order among them, and marks them selected. With no saved favourites it returns
	 * early, leaving the order and flags as they were, but favoriteCount is still reset to 0.
	 */
	private void moveFavoritesToTop() {

		favoriteCount = 0;
		ArrayList<Country> favoriteCountries = (ArrayList<Country>) Prefs.getInstance().getObject("favoriteCountries",
				SerializableFileStorage.create());
		if (favoriteCountries == null) return;

		// mark favourites and move each one to the front of the list
		for (int i = 0; i < countries.size(); i++) {
			for (int j = 0; j < favoriteCountries.size(); j++) {
				if (countries.get(i).id.equals(favoriteCountries.get(j).id)) {
					countries.get(i).selected = true;
					// Inserts the favourite at the next front slot, which pushes its old copy one
					// place right, then removes that copy. Example: [A, B, C] with C a favourite
					// and favoriteCount 0: add at 0 gives [C, A, B, C], and remove(3) gives [C, A,
					// B].
					countries.add(favoriteCount++, countries.get(i));
					countries.remove(i + 1);
				}
			}

		}
	}

	private void loadCountries() {

		// Every title except roaming offers ends up with the tariffs request; the usage-calculator
		// case simply keeps this initial one.
		ApiRequestTask request = ApiRequests.tariffsRequest(hostContext);

		if (title == R.string.main_section_roaming_offers) {
			request = ApiRequests.offersRequest(hostContext);
		} else if (title != R.string.menu_usage_calculator) request = ApiRequests.tariffsRequest(hostContext);

		request.setCallback(new ServerResponseHandler(this) {

			@Override
			public void handleData(Object data, boolean fromCache) {
				super.handleData(data, fromCache);
				TariffsResponse tariffsResponse = (TariffsResponse) data;

				countries = tariffsResponse.getTariffs();

				long currentMillis = Calendar.getInstance().getTimeInMillis();

				// The server list is stored under the key for the current title, with a
				// last-update stamp, before it is reordered and shown.
				if (title == R.string.main_section_roaming_offers) {
					// Cached under the key that showLocalCountries reads for the same title.
					AppUtils.Storage.put("offers_countries", countries, "07-09-2017");
					AppUtils.Storage.putLastUpdate("offers_countries", getClass(), "07-09-2017");
				} else {
					AppUtils.Storage.put("tariff_countries", countries, "07-09-2017");
					AppUtils.Storage.putLastUpdate("tariff_countries", CountryListActivity.class, "07-09-2017");
				}

				moveFavoritesToTop();

				countryAdapter = new CountryAdapter(hostContext, getLayoutInflater(), countries);
				tariffsList.setAdapter(countryAdapter);
				setLastUpdate(currentMillis);
			}

			@Override
			public void loadData() {
				// When the handler's loadData hook runs, the stored or bundled list is shown.
				super.loadData();
				showLocalCountries(); 
			}
		});

		request.dispatch();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume redraws from the local source, which also picks up any change to the saved
		// favourites.
		showLocalCountries();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		searchEditText.removeTextChangedListener(searchWatcher);
	}

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_country_list;
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_CANCELED, which EmailFeedbackActivity treats as keeping its current
		// country.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public String getScreenName() {
		return "tariffs";
	}

	/**
	 * Shows the best local list. For offers it uses the intent list as given. Otherwise it sets
	 * the last-update label and reads the stored list for the title's key, falling back to that
	 * mode's bundled asset. If the asset also fails to parse, countries stays null and the adapter
	 * already set is left in place.
	 */
	public void showLocalCountries() {
		if (fromOffers){
			if (countries != null) {

				moveFavoritesToTop();

				countryAdapter = new CountryAdapter(hostContext, getLayoutInflater(), countries);
				tariffsList.setAdapter(countryAdapter);

			}

			return;
		}

		if (title == R.string.main_section_roaming_offers) {
			setLastUpdate(AppUtils.Storage.getLastUpdate("offers_countries", getClass(), "07-09-2017"));
			countries = (ArrayList<Country>) AppUtils.Storage.get("offers_countries", "07-09-2017");
			if (countries == null) {
				TariffsResponse tariffResponse = new TariffsResponse();

				try {
					tariffResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "tariffsoffers")));
					countries = tariffResponse.getTariffs();
				} catch (Exception e) {
					// Parse errors are only logged; countries then stays null and this call shows
					// nothing new.
					e.printStackTrace();
				}

			}

			if (countries != null) {

				moveFavoritesToTop();

				countryAdapter = new CountryAdapter(hostContext, getLayoutInflater(), countries);
				tariffsList.setAdapter(countryAdapter);

			}

			return;
		} else {
			// Same fallback as the offers branch, but with the tariff key and the tariffslist
			// asset.
			setLastUpdate(AppUtils.Storage.getLastUpdate("tariff_countries", getClass(), "07-09-2017"));
			countries = (ArrayList<Country>) AppUtils.Storage.get("tariff_countries", "07-09-2017");
			if (countries == null) {
				TariffsResponse tariffResponse = new TariffsResponse();

				try {
					tariffResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "tariffslist")));
					countries = tariffResponse.getTariffs();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (countries != null) {

				moveFavoritesToTop();

				countryAdapter = new CountryAdapter(hostContext, getLayoutInflater(), countries);
				tariffsList.setAdapter(countryAdapter);

			}

			return;
		}
	}
}
