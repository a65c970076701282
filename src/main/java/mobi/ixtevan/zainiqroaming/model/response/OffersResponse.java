/*
 * Parses the "offers" array into Offer objects. Each element is built separately, so one bad
 * element doesn't stop the rest.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Offer;

public class OffersResponse extends BaseResponse {
	ArrayList<Offer> offers = new ArrayList<Offer>();

	@Override
	public void parseJson(SafeJsonObject json) throws JSONException {
		super.parseJson(json);
		json.optNestedObject("page");

		SafeJsonArray offersJson = json.optNestedArray("offers");

		// A reply without "offers", such as an error, leaves the list empty.
		for (int i = 0; offersJson != null && i < offersJson.length(); ++i) {
			// Any exception from one element, such as a null, which Offer's constructor
			// dereferences, is printed, and that element is skipped.
			try {
				offers.add(new Offer(offersJson.getNestedObject(i)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public ArrayList<Offer> getOffers() {
		return offers;
	}
}
