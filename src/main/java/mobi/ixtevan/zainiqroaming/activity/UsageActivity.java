/*
 * Shows the logged-in user's balance or usage, once login and a confirmation have passed. Without
 * the loggedIn flag it starts LoginActivity and continues only on a successful result, finishing
 * otherwise. Both entry paths ask confirmAndRun first and close the screen if the user cancels. A
 * prepaid plan loads credits and a line expiry date. Other plans load unbilled, outstanding and
 * last billed amounts into the same views, restyled to suit amounts.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.response.BalanceResponse;
import mobi.ixtevan.zainiqroaming.model.response.BillResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class UsageActivity extends BaseHeaderActivity {

    FFTextView usageValue;
    FFTextView expiryDate;
    FFTextView balanceTitle;
    FFTextView expiryTitle;

    FFTextView lastBilledText;
    FFTextView lastBilledTitle;

    /**
     * The input pattern is year/month/day with slashes; the display pattern is day, full month
     * name, year. Locale.US keeps month names in English whatever the device locale.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
    /**
     * Marks the LoginActivity result in onActivityResult.
     */
    private final int loginRequestCode = 213;
    private final int usageRequestCode = 214;

    @Override
    public int getLayoutId(final Bundle b) {
        return R.layout.activity_usage;
    }

    @Override
    public void initViews(final Bundle b) {


        setTitleRes(R.string.main_section_usage);

        usageValue = (FFTextView)findViewById(R.id.usage_value);
        expiryDate = (FFTextView)findViewById(R.id.line_expiry_date);
        expiryTitle = (FFTextView)findViewById(R.id.line_expiry_title);
        balanceTitle = (FFTextView)findViewById(R.id.balance_title);
        lastBilledText = (FFTextView)findViewById(R.id.last_billed_txt);
        lastBilledTitle = (FFTextView)findViewById(R.id.last_billed_title_txt);

        // Nothing loads until the user is logged in; the login result resumes the flow in
        // onActivityResult.
        if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            startActivityForResult(new Intent(UsageActivity.this, LoginActivity.class), loginRequestCode);
        } else {

            // Cancelling the confirmation closes the screen instead of leaving it empty.
            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    if (isPrepaidPlan()) loadPrepaidUsage();
                    else loadPostpaidUsage();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });

        }

    }

    private void loadPrepaidUsage() {
        ApiRequestTask balances = ApiRequests.balancesRequest(hostContext);
        balances.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                BalanceResponse res = (BalanceResponse) data;
                // The amount is formatted and followed by the currency label from resources.
                usageValue.setText(AppUtils.Formatter.formatAmount(res.getCredits()) + " " + getString(R.string.iqd));
                balanceTitle.setText(getString(R.string.your_current));
                expiryTitle.setText(getString(R.string.line_expires));
                // If the expiry cannot be parsed, the trace is printed and the expiry view keeps
                // its layout text.
                try {
                    expiryDate.setText(displayDateFormat.format(inputDateFormat.parse(res.getExpiry())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        balances.dispatch();
    }

    private void loadPostpaidUsage() {
        // The postpaid reply reuses the expiry views: the expiry title and date views show the
        // outstanding amount instead.
        ApiRequestTask billRequest = ApiRequests.balances2Request(hostContext);
        billRequest.setListener(new ServerResponseHandler(this ) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                BillResponse res = (BillResponse) data;
                usageValue.setText(AppUtils.Formatter.formatAmount(res.getUnbilledAmount()) + " " + getString(R.string.iqd));
                balanceTitle.setText(getString(R.string.usage_postpaid_unbilled));
                expiryTitle.setText(getString(R.string.usage_postpaid_outstanding));
                // The reused expiry date view is restyled so it matches the other amount views.
                expiryDate.setTextColor(ContextCompat.getColor(UsageActivity.this, R.color.text_usage_value  ));
                // getDimension returns pixels already scaled for the screen, so COMPLEX_UNIT_PX
                // stops them being scaled a second time.
                expiryDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_usage_value));
                expiryDate.setText(AppUtils.Formatter.formatAmount(res.getOutstandingAmount()) + " " + getString(R.string.iqd));

                lastBilledText.setText(AppUtils.Formatter.formatAmount(res.getLastBilledAmount()) + " " + getString(R.string.iqd));
                lastBilledText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_usage_value));
                lastBilledText.setTextColor(ContextCompat.getColor(UsageActivity.this, R.color.text_usage_value  ));
                lastBilledTitle.setText(getString(R.string.usage_postpaid_lastBilled));
            }
        });
        billRequest.dispatch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same rule as the first launch: only a successful login with the flag set goes on to
        // confirmation and loading, and anything else closes the screen.
        if (requestCode==loginRequestCode&&resultCode==Activity.RESULT_OK&&
                Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false))
        {

            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    if (isPrepaidPlan()) loadPrepaidUsage();
                    else loadPostpaidUsage();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });

        } else finish();
    }
    @Override
    public String getScreenName() {
        // The fixed name this screen reports through the base activity's getScreenName.
        return "usage";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
