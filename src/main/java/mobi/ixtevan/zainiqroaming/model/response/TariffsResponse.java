/*
 * Parses the "tariffs" array into Country objects, each with its networks and offers, and sorts
 * them by country name.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Country;

public class TariffsResponse extends BaseResponse {
	ArrayList<Country> tariffs = new ArrayList<Country>();

	@Override
	public void parseJson(SafeJsonObject json) throws JSONException {
		super.parseJson(json);
		SafeJsonArray tariffsJson = json.optNestedArray("tariffs");
		if (tariffsJson != null) {
			for (int i = 0; i < tariffsJson.length(); ++i) {
				// Each entry is a whole Country, not a Tariff.
				tariffs.add(new Country(tariffsJson.getNestedObject(i)));
			}
		}
		// Uses the same order as Country.compareTo. Since names are capitalised on parse, "spain"
		// becomes "Spain" and sorts before "Turkey" instead of after it.
		Collections.sort(tariffs, new Comparator<Country>() {
			@Override
			public int compare(Country first, Country second) {
				return compareCountryNames(first, second);
			}

			public int compareCountryNames(Country country1, Country country2) {
				return country1.name.compareTo(country2.name);
			}
		});
	}

	public ArrayList<Country> getTariffs() {
		return tariffs;
	}
}
