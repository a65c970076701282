/*
 * Reads the session's account and tariff, and records the account's user id in UserSession as a
 * side effect of parsing.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Account;

public class SessionResponse extends BaseResponse {
	Account session;
	String tariff;

	@Override
	public void parseJson(SafeJsonObject json) {
		// An Account is built even without a "session" object; it then has blank fields, so the
		// user id set below is "".
		this.session = new Account(json.optNestedObject("session"));
		// The tariff defaults to "" when absent.
		this.tariff = json.optString("tariff", "");
		UserSession.setUserId(this.session.userId);
	}

	public Account getSession() {
		return session;
	}

	public String getTariff() {
		return tariff;
	}
}
