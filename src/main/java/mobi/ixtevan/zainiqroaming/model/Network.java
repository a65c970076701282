/*
 * Describes a mobile network and its tariffs, parsed from JSON, with a flag marking the network as
 * Zain's or not.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;

public class Network implements Serializable {
	public String id;
	public String countryId;
	public String title;
	public ArrayList<Tariff> tariffs;
	public Boolean isZain;

	public Network() {
		id = "";
		countryId = "";
		title = "";
		tariffs = new ArrayList<Tariff>();
		// Defaults to true, but a parsed network sets it again from "is_zain".
		isZain = true;
	}

	public Network(SafeJsonObject json) {
		this();
		if (json != null) {
			id = json.optString("id");
			countryId = json.optString("country_id");
			title = json.optString("title");
			// Only the exact string "1" gives true. For example, "0", "true" or a missing key all
			// give false.
			isZain = "1".equals(json.optString("is_zain"));
			SafeJsonArray tariffsJson = json.optNestedArray("tarrifs");
			if (tariffsJson != null) {
				for (int i = 0; i < tariffsJson.length(); ++i) {
					// Each element becomes a Tariff, and a null element keeps the zeroed defaults.
					tariffs.add(new Tariff(tariffsJson.optNestedObject(i)));
				}
			}
		}
	}

}
