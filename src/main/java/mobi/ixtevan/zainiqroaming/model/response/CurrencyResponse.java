/*
 * Builds a list of exchange rates sorted by target currency code, plus a popular subset. The
 * subset holds the saved currencies from Prefs when any are stored; otherwise it holds IQD and
 * USD.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;

public class CurrencyResponse extends BaseResponse {
	ArrayList<CurrencyRate> currencies = new ArrayList<CurrencyRate>();
	ArrayList<CurrencyRate> popularCurrencies = new ArrayList<CurrencyRate>();

	@Override
	public void parseJson(SafeJsonObject json) throws JSONException {
		super.parseJson(json);
		// Loads the saved list under "saved_currencies" through file storage, and the unchecked
		// cast assumes it holds CurrencyRate objects.
		ArrayList<CurrencyRate> savedCurrencies = (ArrayList<CurrencyRate>) Prefs.getInstance().getObject("saved_currencies", SerializableFileStorage.create());
		SafeJsonArray currenciesJson = json.optNestedArray("list");
		if (currenciesJson != null) {
			for (int i = 0; i < currenciesJson.length(); ++i) {
				CurrencyRate cRate = new CurrencyRate(currenciesJson.getNestedObject(i));
				// keep the list sorted by target currency code
				boolean inserted = false;
				// Inserts in sorted position. For example, with [EUR, USD], GBP goes in before
				// USD, giving [EUR, GBP, USD]. An equal code goes after the existing ones, because
				// only a strictly greater code triggers the insert.
				if (currencies.size() == 0) {
					currencies.add(cRate);
					inserted = true;
				}
				// On the first rate the loop compares it with itself, which gives 0, so it is not
				// added twice.
				for (int j = 0; j < currencies.size(); ++j) {
					if (currencies.get(j).to.compareTo(cRate.to) > 0) {
						currencies.add(j, cRate);
						inserted = true;
						break;
					}
				}
				// A code greater than every existing one goes at the end.
				if (!inserted) {
					currencies.add(cRate);
				}
				// A saved code matches ignoring case, and an empty saved list leaves the popular
				// list empty.
				if (savedCurrencies != null) {
					for (int j = 0; j < savedCurrencies.size(); ++j) {
						if (savedCurrencies.get(j).to.equalsIgnoreCase(cRate.to)) {
							popularCurrencies.add(cRate);
							break;
						}
					}
				} else {
					// Rebuilds the popular list on every pass, with exact "IQD" and "USD" matches
					// only, so after the last rate it reflects the full sorted list.
					this.popularCurrencies = new ArrayList<CurrencyRate>();
					for(CurrencyRate currency: currencies) {
						if(currency.to.equals("IQD") || currency.to.equals("USD")) {
							this.popularCurrencies.add(currency);
						}
					}
				}
			}
		}
	}

	public ArrayList<CurrencyRate> getCurrencies() {
		return currencies;
	}

	public ArrayList<CurrencyRate> getPopularCurrencies() {
		return popularCurrencies;
	}
}
