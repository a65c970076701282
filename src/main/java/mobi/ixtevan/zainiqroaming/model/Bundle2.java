/*
 * Builds an offer bundle from JSON, including its nested lists of Tariff and Country objects.
 * Country can in turn hold Bundle2 offers, so one parse may walk several levels deep. The lists
 * are always created, so callers never see a null list, only an empty one when the JSON lacks the
 * array.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;

public class Bundle2 implements Serializable{
	public String id;
	public String networkId;
	public String title;
	public String description;
	public String network;
	public ArrayList<Tariff> tariffs;
	public ArrayList<Country> countries;

	public Bundle2() {
		id= "";
		networkId = "";
		title = "";
		description = "";
		network = "";
		tariffs = new ArrayList<Tariff>();
		countries = new ArrayList<Country>();
	}
	public Bundle2(SafeJsonObject json) {
		this();
		if(json != null) {
			id = json.optString("id");
			networkId = json.optString("network_id");
			title = json.optString("title");
			description = json.optString("description");
			network = json.optString("network");
			// Tariffs come from the key spelled "tarrifs", the same key Network reads.
			SafeJsonArray tariffsJson = json.optNestedArray("tarrifs");
			if(tariffsJson != null) {
				for (int i = 0; i < tariffsJson.length(); ++i) {
					// A missing element still adds an entry, because Tariff's constructor accepts
					// null and keeps its zeroed defaults.
					tariffs.add(new Tariff(tariffsJson.optNestedObject(i)));
				}
			}
			SafeJsonArray countriesJson = json.optNestedArray("countries");
			if(countriesJson != null) {
				for(int i = 0; i < countriesJson.length(); ++i) {
					countries.add(new Country(countriesJson.optNestedObject(i)));
				}
			}
		}
	}

}
