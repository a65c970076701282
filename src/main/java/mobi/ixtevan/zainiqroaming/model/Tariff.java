/*
 * Holds the roaming rates for one network or offer, such as calls, SMS and internet, with each
 * rate as a double.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import mobi.ixtevan.json.SafeJsonObject;

public class Tariff implements Serializable {
	public String id;
	public double callsToIraq;
	public double localCalls;
	public double internationalCalls;
	public double receivingCalls;
	public double sms;
	public double internet;
	public double postpaid;
	public String offerId;
	public String networkId;

	/**
	 * All rates start at 0 and all identifiers start at "", which is what a null object leaves.
	 */
	public Tariff() {
		id = "";
		callsToIraq = 0;
		localCalls = 0;
		internationalCalls = 0;
		receivingCalls = 0;
		sms = 0;
		internet = 0;
		postpaid = 0;
		offerId = "";
		networkId = "";
	}

	public Tariff(SafeJsonObject json) {
		this();
		if (json != null) {
			id = json.optString("id");
			// Each rate passes 0 as an explicit fallback, so a missing key gives 0 rather than
			// whatever optDouble returns with no default.
			callsToIraq = json.optDouble("calls_to_iraq", 0);
			localCalls = json.optDouble("local_calls", 0);
			internationalCalls = json.optDouble("international_calls", 0);
			receivingCalls = json.optDouble("receiving_calls", 0);
			sms = json.optDouble("sms", 0);
			internet = json.optDouble("internet", 0);
			postpaid = json.optDouble("postpaid", 0);
			offerId = json.optString("offer_id");
			networkId = json.optString("network_id");
		}
	}
}
