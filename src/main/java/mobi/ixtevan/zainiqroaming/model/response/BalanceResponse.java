/*
 * Reads the account balance, the credits and expiry, from the "balance" object after the base
 * parsing.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonObject;

public class BalanceResponse extends BaseResponse {
    private double credits;
    private String expiry;

    @Override
    public void parseJson(SafeJsonObject json) throws JSONException {
        // The parent's parsing runs first, before the balance is read.
        super.parseJson(json);
        SafeJsonObject balance = json.optNestedObject("balance");
        // With no "balance" object, credits stays 0.0 and expiry stays null.
        if(balance != null) {
            credits = balance.optDouble("credits");
            expiry = balance.optString("expiry");
        }
    }

    public double getCredits() {
        return credits;
    }

    public String getExpiry() {
        return expiry;
    }
}
