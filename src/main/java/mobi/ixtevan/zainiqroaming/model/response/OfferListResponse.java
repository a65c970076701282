/*
 * Parses the "offers" array into Bundle2 objects, each with its own tariffs and countries, then
 * sorts them by title.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Bundle2;

public class OfferListResponse extends BaseResponse {
	ArrayList<Bundle2> offers = new ArrayList<Bundle2>();

	@Override
	public void parseJson(SafeJsonObject json) throws JSONException {
		super.parseJson(json);
		SafeJsonArray offersJson = json.optNestedArray("offers");
		if (offersJson != null) {
			for (int i = 0; i < offersJson.length(); ++i) {
				// Each element is read with getNestedObject rather than the opt variant.
				offers.add(new Bundle2(offersJson.getNestedObject(i)));
			}
		}
		// The sort runs even when the array is missing, in which case it sorts an empty list.
		Collections.sort(offers, new Comparator<Bundle2>() {
			@Override
			public int compare(Bundle2 o1, Bundle2 o2) {
				return compareOfferNames(o1, o2);
			}

			public int compareOfferNames(Bundle2 o1, Bundle2 o2) {
				// String.compareTo is case-sensitive, so a title "Zain" sorts before "alpha",
				// because upper-case letters come first.
				return o1.title.compareTo(o2.title);
			}
		});
	}

	public ArrayList<Bundle2> getOffers() {
		return offers;
	}
}
