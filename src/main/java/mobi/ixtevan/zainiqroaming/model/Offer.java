/*
 * Builds one offer from an org.json object. It turns the button status into an int, keeps JSON
 * nulls in the seven reserved fields, and prefixes the image path with ApiRequests.rootUrl.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import org.json.JSONObject;

import mobi.ixtevan.zainiqroaming.service.ApiRequests;

public class Offer implements Serializable {
	public String offerId;
	public String offerName;
	public String description;
	public String technicalId;
	public String expiryDate;
	public String image;
	public int buttonStatus;
	public String reserved1,reserved2,reserved3,reserved4,reserved5,reserved6,reserved7;

	/**
	 * The JSON object must not be null, because it is dereferenced with no check.
	 */
	public Offer(JSONObject json) {
		this.offerId = json.optString("offer_id");
		this.offerName = json.optString("offer_name");
		this.description = json.optString("offer_description");
		this.technicalId = json.optString("offer_technical_id");
		this.expiryDate = json.optString("expirydate");
		this.image = json.optString("offer_image");
		String status = json.optString("btn_status");
		// Any non-numeric status falls back to 0. For example, "2" gives 2, while a missing key
		// gives "" from org.json's optString, which fails to parse and becomes 0.
		try {
			this.buttonStatus = Integer.parseInt(status);
		} catch (NumberFormatException | NullPointerException ex) {
			this.buttonStatus = 0;
		}
		// org.json's isNull is true for a missing key and for JSON null, so both give Java null
		// here, and any other value gives its string form.
		this.reserved1 = json.isNull("reserved1") ? null : json.optString("reserved1");
		this.reserved2 = json.isNull("reserved2") ? null : json.optString("reserved2");
		this.reserved3 = json.isNull("reserved3") ? null : json.optString("reserved3");
		this.reserved4 = json.isNull("reserved4") ? null : json.optString("reserved4");
		this.reserved5 = json.isNull("reserved5") ? null : json.optString("reserved5");
		this.reserved6 = json.isNull("reserved6") ? null : json.optString("reserved6");
		this.reserved7 = json.isNull("reserved7") ? null : json.optString("reserved7");
		// relative image paths are resolved against the API root
		if(this.image != null && !this.image.isEmpty()){
			// An empty image stays empty rather than becoming the bare root, while "img/a.png"
			// becomes rootUrl followed by "img/a.png".
			this.image = ApiRequests.rootUrl + this.image;
		}
	}


}
