/*
 * Checks the header shared by screens built on BaseHeaderActivity: the data-use confirmation that
 * gates each fetch, and the title, stamp and refresh controls. answer asserts that the latest
 * dialog is that confirmation, presses a button and idles the main looper, while offersShown tells
 * whether the offers list has rows. Server fetches are asynchronous, so outcomes are polled with
 * waitFor.
 */
package mobi.ixtevan.zainiqroaming.base;

import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;
import mobi.ixtevan.zainiqroaming.activity.AboutActivity;
import mobi.ixtevan.zainiqroaming.activity.RoamingOffersActivity;

/** BaseHeaderActivity on real screens: the data-use confirmation and the header. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {


    private static boolean offersShown(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        // The adapter is null until the offers arrive, so the count is read only once it exists.
        return list.getAdapter() != null && list.getAdapter().getCount() > 0;
    }

    /** The confirmation dialog shown for this screen, answered with the given button. */
    private static void answer(Activity a, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Checking the message keeps another dialog from being taken for the confirmation.
        assertEquals(a.getString(R.string.alert_conusme_popup), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmationGatesTheRequest() throws Exception {
        // "No": the screen closes and shows nothing fetched.
        Activity declined = Robolectric.buildActivity(RoamingOffersActivity.class).setup().get();
        answer(declined, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        // Waits and idles again so that a late response would have landed; offersShown must still
        // be false.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offersShown(declined));

        // "Yes": the offers come from the server.
        Activity accepted = Robolectric.buildActivity(RoamingOffersActivity.class).setup().get();
        answer(accepted, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> offersShown(accepted));
        assertFalse(accepted.isFinishing());

        // show_confirmation off: no dialog, the request goes at once.
        TestSupport.noConfirmation();
        // Remembering the last dialog lets assertSame prove that the new screen showed none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Activity direct = Robolectric.buildActivity(RoamingOffersActivity.class).setup().get();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> offersShown(direct));
    }

    @Test
    public void headerShowsTitleStampAndRefreshes() throws Exception {
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("about", true)).setup().get();
        assertEquals(about.getString(R.string.settings_about), text(about, R.id.page_title));
        // Empty before any cached page exists.
        assertEquals("", text(about, R.id.header_extra));
        assertEquals(View.VISIBLE, about.findViewById(R.id.last_update_view).getVisibility());

        // Refresh asks first, then fetches and stamps the last update.
        about.findViewById(R.id.refresh_button).performClick();
        answer(about, DialogInterface.BUTTON_POSITIVE);
        // Polls until the last update reads today's date in dd/MM/yyyy.
        waitFor(() -> text(about, R.id.last_update).equals(today));

        // Opened again, the header tells when the cached page was fetched; back closes it.
        Activity again = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("about", true)).setup().get();
        // header_extra now holds the same stamp that was empty before the refresh.
        assertEquals(today, text(again, R.id.header_extra));
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());

        // A screen that shows no stamp hides the line.
        Activity offers = Robolectric.buildActivity(RoamingOffersActivity.class).setup().get();
        assertEquals(View.GONE, offers.findViewById(R.id.last_update_view).getVisibility());
    }
}
