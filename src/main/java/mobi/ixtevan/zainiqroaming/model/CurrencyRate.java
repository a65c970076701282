package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import mobi.ixtevan.json.SafeJsonObject;

/**
 * Holds one exchange rate from a source to a target currency, with a label and a link.
 */
public class CurrencyRate implements Serializable {
	public String to = "";
	public String label = "";
	public String from = "";
	/**
	 * -1 stays in place when the constructor gets a null object.
	 */
	public double value = -1;
	public String url = "";

	public CurrencyRate(SafeJsonObject json) {
		if(json == null) {
			return;
		}
		this.from = json.optString("from");
		this.to = json.optString("to");
		this.label = json.optString("label");
		this.value = json.optDouble("value");
		this.url = json.optString("url");
	}
}
