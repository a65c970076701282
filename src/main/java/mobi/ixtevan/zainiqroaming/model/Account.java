/*
 * Holds one account record read from a JSON object. Every string field starts as an empty string,
 * so an account built from a null object, or one never filled, has blanks rather than nulls.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import mobi.ixtevan.json.SafeJsonObject;

public class Account implements Serializable, Cloneable {
	public String id;
	public String secret;
	public String userId;
	public String firstName;
	public String lastName;
	public String number;

	public Account() {
		this.id = "";
		this.secret = "";
		this.userId = "";
		this.firstName = "";
		this.lastName = "";
		this.number = "";
	}

	public Account(SafeJsonObject json) {
		this();
		fillFrom(json);
	}

	/**
	 * Overwrites all six fields from the lower-case JSON keys, such as "userid" and "firstname". A
	 * null object returns early and leaves the current values as they are.
	 */
	public void fillFrom(SafeJsonObject json) {
		if (json == null) {
			return;
		}
		this.id = json.optString("id");
		this.secret = json.optString("secret");
		this.userId = json.optString("userid");
		this.firstName = json.optString("firstname");
		this.lastName = json.optString("lastname");
		this.number = json.optString("number");
	}
}
