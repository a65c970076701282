/*
 * Tests the balance screens for the seeded prepaid1 and postpaid1 accounts. UsageActivity reuses
 * the same views with different titles for each line type. TopUpActivity serves three pages chosen
 * by the "page_type" extra: 1 top-up, 2 USSD instructions, 3 bill instructions. A line-type
 * chooser dialog switches between Postpaid and Prepaid. Prepaid top-up goes to the server, while
 * postpaid top-up dials a USSD code once CALL_PHONE is granted.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.signIn;
import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.zainiqroaming.R;

/** Usage, top-up, USSD and bill pages against the stand-in server's seeded prepaid1 and postpaid1. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Test
    public void prepaidUsageShowsCreditAndExpiry() throws Exception {
        signIn("prepaid1", "prepaid123");
        Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
        waitFor(() -> text(usage, R.id.usage_value).length() > 0);
        // The credit grows when the top-up test has run first.
        assertTrue(text(usage, R.id.usage_value).matches("\\d{1,3}(,\\d{3})* IQD"));
        assertEquals("Your current balance", text(usage, R.id.balance_title));
        assertEquals("Line expires on", text(usage, R.id.line_expiry_title));
        assertEquals("31 December 2030", text(usage, R.id.line_expiry_date));
    }

    @Test
    public void postpaidUsageShowsUnbilledOutstandingAndLastBill() throws Exception {
        signIn("postpaid1", "postpaid123");
        Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
        waitFor(() -> text(usage, R.id.usage_value).length() > 0);
        assertEquals("12,500 IQD", text(usage, R.id.usage_value));
        assertEquals("Unbilled amount", text(usage, R.id.balance_title));
        assertEquals("Outstanding amount", text(usage, R.id.line_expiry_title));
        assertEquals("30,000 IQD", text(usage, R.id.line_expiry_date));
        assertEquals("Last billed amount", text(usage, R.id.last_billed_title_txt));
        assertEquals("45,000 IQD", text(usage, R.id.last_billed_txt));
    }

    @Test
    public void prepaidRechargesWithVoucherThroughServer() throws Exception {
        signIn("prepaid1", "prepaid123");
        Activity topUp = Robolectric.buildActivity(TopUpActivity.class, page(1)).setup().get();
        // The number comes from the signed-in account and cannot be edited.
        assertEquals("9647801234561", text(topUp, R.id.recharge_number));
        assertFalse(topUp.findViewById(R.id.recharge_number).isEnabled());
        chooseLineType(topUp, 1);
        assertEquals("Prepaid", text(topUp, R.id.line_type_selected));

        ((TextView) topUp.findViewById(R.id.recharge_code)).setText("111122223333");
        topUp.findViewById(R.id.submit).performClick();
        assertEquals("The recharge code must have 16 characters.", ShadowToast.getTextOfLatestToast());

        ((TextView) topUp.findViewById(R.id.recharge_code)).setText("1111222233334444");
        topUp.findViewById(R.id.submit).performClick();
        // Keeps whichever dialog is newest right after submit, so the wait can tell when the
        // result dialog replaces it.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("5,000 IQD added to 9647801234561."));
        // Pressing OK on the result dialog closes the top-up screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(topUp::isFinishing);
    }

    @Test
    public void postpaidDialsUssdWithVoucherOnceCallsAreAllowed() throws Exception {
        signIn("postpaid1", "postpaid123");
        Activity topUp = Robolectric.buildActivity(TopUpActivity.class, page(1)).setup().get();
        assertEquals("Postpaid", text(topUp, R.id.line_type_selected));
        ((TextView) topUp.findViewById(R.id.recharge_code)).setText("9999888877776666");
        topUp.findViewById(R.id.submit).performClick();

        // Submitting without CALL_PHONE asks for the permission. Robolectric records the request
        // as an activity started with ACTION_REQUEST_PERMISSIONS.
        ShadowActivity.PermissionsRequest asked = shadowOf(topUp).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(topUp).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not call back on its own, so the grant is delivered by hand with the
        // recorded request code.
        topUp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(topUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The voucher digits are placed inside the USSD string, and the trailing '#' is
        // percent-encoded as %23 in the tel: URI.
        assertEquals("tel:*302*9999888877776666%23", call.getDataString());
    }

    @Test
    public void ussdAndBillPagesShowInstructionsForLineType() throws Exception {
        signIn("prepaid1", "prepaid123");
        Activity ussd = Robolectric.buildActivity(TopUpActivity.class, page(2)).setup().get();
        // Both pages open on Postpaid even for a prepaid user, and the text follows the chosen
        // line type.
        assertTrue(text(ussd, R.id.topup_details_txt).startsWith("Postpaid line: dial *302*"));
        chooseLineType(ussd, 1);
        assertTrue(text(ussd, R.id.topup_details_txt).startsWith("Prepaid line: dial *302*"));

        Activity bill = Robolectric.buildActivity(TopUpActivity.class, page(3)).setup().get();
        assertTrue(text(bill, R.id.topup_details_txt).startsWith("Postpaid line: pay your bill"));
        chooseLineType(bill, 1);
        assertTrue(text(bill, R.id.topup_details_txt).startsWith("Prepaid line: there is no bill"));
        chooseLineType(bill, 0);
        assertTrue(text(bill, R.id.topup_details_txt).startsWith("Postpaid line: pay your bill"));
    }

    /**
     * An explicit intent to TopUpActivity. The page number goes in "page_type".
     */
    private static Intent page(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), TopUpActivity.class).putExtra("page_type", type);
    }

    /** Opens the line type chooser and picks a row (0 postpaid, 1 prepaid). */
    private static void chooseLineType(Activity topUp, int row) {
        topUp.findViewById(R.id.line_type_layout).performClick();
        // Idling lets the chooser dialog show before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's rows are in the standard android.R.id.list of the newest dialog.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        shadowOf(rows).performItemClick(row);
        // The second idle applies the selection, so the views show it before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
