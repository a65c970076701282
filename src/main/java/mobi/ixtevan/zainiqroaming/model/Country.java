/*
 * Describes a country with its networks and its offer bundles, parsed from JSON. Countries sort by
 * display name through compareTo, and the name is normalised on parse so that the sort is
 * consistent.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;

public class Country implements Serializable, Comparable {
	public String id;
	public String countryCode;
	public String name;
	public boolean selected;
	public String numberCode;
	public ArrayList<Network> networks;
	public ArrayList<Bundle2> offers;

	/**
	 * Casts the argument to Country, then orders by name using String.compareTo, which is
	 * case-sensitive; capitalizeFirst keeps the first letters comparable.
	 */
	@Override
	public int compareTo(Object o) {
		return compareName((Country)o);
	}

	public int compareName(Country t) {
		return this.name.compareTo(t.name);
	}

	public Country() {
		id = "";
		countryCode = "";
		name = "";
		selected = false;
		numberCode = "";
		networks = new ArrayList<Network>();
		offers = new ArrayList<Bundle2>();
	}

	public Country(SafeJsonObject json) {
		this();
		if (json != null) {
			id = json.optString("id");
			countryCode = json.optString("country_code");
			// Trims the name, then upper-cases its first character, so " spain " becomes "Spain".
			name = capitalizeFirst(json.optString("name").trim());
			numberCode = json.optString("number_code", "");
            // Networks are read from the singular key "network".
            SafeJsonArray networksJson = json.optNestedArray("network");
            if(networksJson != null) {
            	for(int i = 0; i < networksJson.length(); ++i) {
            		networks.add(new Network(networksJson.optNestedObject(i)));
	            }
            }
			SafeJsonArray offersJson = json.optNestedArray("offers");
			if (offersJson != null) {
				for (int i = 0; i < offersJson.length(); ++i) {
					// Each offer is a full Bundle2, which may carry its own countries list.
					offers.add(new Bundle2(offersJson.optNestedObject(i)));
				}
			}
		}
	}

	/**
	 * Returns "" for null or empty input; otherwise only the first character changes, so "uK"
	 * becomes "UK".
	 */
	private String capitalizeFirst(String string) {
		if (string == null || string.length() == 0) {
			return "";
		}
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
}
