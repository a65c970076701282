/*
 * Reads the unbilled, outstanding and last billed amounts from the "balance" object after the base
 * parsing.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonObject;

public class BillResponse extends BaseResponse {
    private double unbilledAmount;
    private double outstandingAmount;
    private double lastBilledAmount;

    @Override
    public void parseJson(SafeJsonObject json) throws JSONException {
        super.parseJson(json);
        SafeJsonObject balance = json.optNestedObject("balance");
        // With no "balance" object, all three amounts stay 0.0.
        if(balance != null) {
            unbilledAmount = balance.optDouble("unbilled_amount");
            outstandingAmount = balance.optDouble("outstanding_amount");
            lastBilledAmount = balance.optDouble("last_billed_amount");
        }
    }

    public double getUnbilledAmount() {
        return unbilledAmount;
    }

    public double getOutstandingAmount() {
        return outstandingAmount;
    }

    public double getLastBilledAmount() {
        return lastBilledAmount;
    }
}
