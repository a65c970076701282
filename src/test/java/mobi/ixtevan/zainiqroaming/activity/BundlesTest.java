/*
 * Tests the bundles screen and the bundle details screen for prepaid1. The list shows active
 * bundles on the first tab and eligible ones on tab2, loading asynchronously. Tapping a row opens
 * BundleDetailsActivity, and passing its OK result back with receiveResult makes the list reload.
 * After activation or deactivation the list shows the active bundles again. shows() polls the
 * adapter titles until they equal the expected list, so every check also waits for the load to
 * finish.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.signIn;
import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.zainiqroaming.R;

/** Bundles and bundle details against the stand-in server (seeded prepaid1 has RS_SMS50 active). */
@RunWith(RobolectricTestRunner.class)
public class BundlesTest {

    @Test
    public void asksLoginThenListsActiveAndEligibleBundles() throws Exception {
        // The test starts logged out, so the bundles screen first opens login.
        Activity bundles = Robolectric.buildActivity(BundlesActivity.class).setup().get();
        Intent login = shadowOf(bundles).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn("prepaid1", "prepaid123");
        // OK from login makes the bundles screen load its first tab.
        shadowOf(bundles).receiveResult(login, Activity.RESULT_OK, null);
        ListView list = bundles.findViewById(R.id.bundles);
        shows(list, "Roaming SMS 50");

        bundles.findViewById(R.id.tab2).performClick();
        shows(list, "Roaming Day Pass", "Roaming Week");
    }

    @Test
    public void detailsActivateAndDeactivateWithConfirmAndShare() throws Exception {
        Activity bundles = eligibleTab();
        ListView list = bundles.findViewById(R.id.bundles);

        // Eligible Day Pass: shown with its more-info link, activated after its confirm dialog.
        Activity details = openRow(bundles, list, 0);
        assertEquals("Roaming Day Pass", text(details, R.id.bundle_title));
        assertTrue(text(details, R.id.bundle_description).startsWith("1 GB of data"));
        TextView more = details.findViewById(R.id.bundle_textmore);
        assertEquals("For more information click here", more.getText().toString());
        // Only the "click here" part is expected to carry a colour span. The first span found is
        // the one checked.
        ForegroundColorSpan link = ((Spanned) more.getText()).getSpans(0, more.length(), ForegroundColorSpan.class)[0];
        // OR-ing with 0xFF000000 sets the alpha byte to full, so the resource colour compares
        // equal to the span's opaque colour.
        assertEquals(details.getResources().getColor(R.color.text_bundle_textmore_clickhere) | 0xFF000000, link.getForegroundColor());
        more.performClick();
        assertEquals("https://example.com/roaming/day-pass", shadowOf(details).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, details.findViewById(R.id.deactivation_button).getVisibility());
        details.findViewById(R.id.header_second_button).performClick();
        // Sharing starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Roaming Day Pass https://play.google.com/store/apps/details?id=mobi.ixtevan.zainiqroaming",
                share.getStringExtra(Intent.EXTRA_TEXT));
        confirm(details, R.id.activation_button, "Activate Roaming Day Pass for 5,000 IQD?");
        // The details intent is the one the bundles screen started, so the result matches that
        // request.
        shadowOf(bundles).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
        shows(list, "Roaming SMS 50", "Roaming Day Pass");

        // Now active: deactivation, confirmed, takes it off again.
        details = openRow(bundles, list, 1);
        assertEquals(View.GONE, details.findViewById(R.id.activation_button).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.activated_layout).getVisibility());
        confirm(details, R.id.deactivation_button, "Stop Roaming Day Pass now?");
        shadowOf(bundles).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
        shows(list, "Roaming SMS 50");
    }

    /**
     * On the eligible tab, row 1 is Roaming Week. It has no confirm texts, so pressing the button
     * goes straight to the server and finishes the screen with no dialog.
     */
    @Test
    public void offerWithoutTextsChangesAtOnceAndHasNoMoreInfo() throws Exception {
        Activity bundles = eligibleTab();
        ListView list = bundles.findViewById(R.id.bundles);

        Activity details = openRow(bundles, list, 1);
        assertEquals(View.GONE, details.findViewById(R.id.bundle_textmore).getVisibility());
        details.findViewById(R.id.activation_button).performClick();
        waitFor(details::isFinishing);
        shadowOf(bundles).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
        shows(list, "Roaming SMS 50", "Roaming Week");

        // Roaming Week is now the second active row, and deactivating it also needs no dialog.
        details = openRow(bundles, list, 1);
        details.findViewById(R.id.deactivation_button).performClick();
        waitFor(details::isFinishing);
        shadowOf(bundles).receiveResult(details.getIntent(), Activity.RESULT_OK, null);
        shows(list, "Roaming SMS 50");
    }

    /** prepaid1's bundles screen on its second tab, after the first has listed its active bundle. */
    private static Activity eligibleTab() throws Exception {
        signIn("prepaid1", "prepaid123");
        Activity bundles = Robolectric.buildActivity(BundlesActivity.class).setup().get();
        ListView list = bundles.findViewById(R.id.bundles);
        // The first tab must finish loading before tab2 is clicked, so the two loads don't race.
        shows(list, "Roaming SMS 50");
        bundles.findViewById(R.id.tab2).performClick();
        shows(list, "Roaming Day Pass", "Roaming Week");
        return bundles;
    }

    private static Activity openRow(Activity bundles, ListView list, int row) {
        // Calls the list's item-click listener directly. No row view is needed.
        list.performItemClick(null, row, 0);
        Intent open = shadowOf(bundles).getNextStartedActivity();
        return Robolectric.buildActivity(BundleDetailsActivity.class, open).setup().get();
    }

    /**
     * Presses the button and idles so the confirm dialog shows. It then checks the message,
     * confirms, and waits until the details screen finishes with OK.
     */
    private static void confirm(Activity details, int button, String message) throws Exception {
        details.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }


    /** Waits until the list's rows show these titles. */
    private static void shows(ListView list, String... titles) throws Exception {
        // The adapter is null until the first load, so it is checked before titles() is used.
        waitFor(() -> list.getAdapter() != null && titles(list).equals(Arrays.asList(titles)));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row view is built for each position (convertView null), so no recycled view
            // can show a stale title.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.bundle_title)).getText().toString());
        }
        return titles;
    }
}
