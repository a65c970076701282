/*
 * Checks the FAQ screen and the e-mail feedback form through Robolectric. FAQ questions are read
 * from the rendered layout as one "|"-separated string, so the test can compare three sources: the
 * bundled list, a list placed in storage, and the list that a refresh fetches from the server. The
 * feedback test works through the form's validation one field at a time, then picks a country
 * through the real country-list activity in picker mode and hands its result back, and only then
 * expects the success dialog.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.Faq;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** FAQ (bundled qalist, stored list, server) and the e-mail feedback form. */
@RunWith(RobolectricTestRunner.class)
public class FaqFeedbackTest {

    /**
     * Joins the question text of every row in layout order, each followed by "|", so an empty
     * layout gives "".
     */
    private static String questions(QAActivity qa) {
        LinearLayout layout = qa.findViewById(R.id.questions_layout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            sb.append(((TextView) layout.getChildAt(i).findViewById(R.id.question)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void questionsComeBundledStoredOrFromTheServerAndShowTheirAnswers() throws Exception {
        QAActivity bundled = Robolectric.buildActivity(QAActivity.class).setup().get();
        String all = "How do I activate roaming?|How do I check my balance?|How do I top up abroad?|Are incoming calls charged?|";
        assertEquals(all, questions(bundled));
        View first = ((LinearLayout) bundled.findViewById(R.id.questions_layout)).getChildAt(0);
        TextView answer = first.findViewById(R.id.answer);
        // Answers start collapsed; tapping the row's header is what reveals one.
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.q_a_header).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("Roaming is active on every line."));

        // A single hand-built entry stored under "qa" must take precedence over the bundled
        // questions on the next launch.
        Faq old = new Faq(null);
        old.question = "Old question?";
        ArrayList<Faq> stored = new ArrayList<>();
        stored.add(old);
        AppUtils.Storage.put("qa", stored, "07-09-2017");
        QAActivity qa = Robolectric.buildActivity(QAActivity.class).setup().get();
        assertEquals("Old question?|", questions(qa));

        // No dialog button is pressed after this, so the refresh click is expected to fetch
        // without waiting for an answer.
        TestSupport.noConfirmation();
        qa.findViewById(R.id.refresh_button).performClick();
        // The refreshed list must match the bundled one, and a fresh activity must show it too, so
        // it was saved.
        waitFor(() -> questions(qa).equals(all));
        assertEquals(all, questions(Robolectric.buildActivity(QAActivity.class).setup().get()));
    }

    @Test
    public void feedbackIsSentOnlyWithEveryFieldFilledAndAValidEmail() throws Exception {
        // Signs in first; the assertion below then expects the form to open without sending the
        // user to another screen.
        TestSupport.signIn("prepaid1", "prepaid123");
        EmailFeedbackActivity form = Robolectric.buildActivity(EmailFeedbackActivity.class).setup().get();
        assertNull(shadowOf(form).getNextStartedActivity());
        EditText phone = form.findViewById(R.id.phone);
        EditText email = form.findViewById(R.id.email);
        EditText message = form.findViewById(R.id.message_description);
        View send = form.findViewById(R.id.send_button);

        // Validation order: all fields empty gives the fill-required toast; a filled phone with a
        // malformed e-mail gives the invalid-e-mail toast ahead of the missing fields.
        send.performClick();
        assertEquals(form.getString(R.string.error_fill_required), ShadowToast.getTextOfLatestToast());
        phone.setText("9647801234561");
        email.setText("someone@");
        send.performClick();
        assertEquals(form.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        email.setText("someone@example.com");
        // Resetting the toast record makes each following assertion see only the toast from the
        // next click, not an older identical one.
        ShadowToast.reset();
        send.performClick();
        assertEquals(form.getString(R.string.error_fill_required), ShadowToast.getTextOfLatestToast());
        message.setText("Calls drop abroad.");
        ShadowToast.reset();
        // All text fields are now filled, but no country is chosen yet, so the fill-required toast
        // is still expected.
        send.performClick();
        assertEquals(form.getString(R.string.error_fill_required), ShadowToast.getTextOfLatestToast());
        // After the queued main-thread work runs, there is still no dialog, which confirms nothing
        // was sent.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The country comes from the country list in picker mode, as the app returns it.
        form.findViewById(R.id.select_country_layout).performClick();
        // The picker is started for a result, so the test builds the country list from that intent
        // to keep any picker-mode extras.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity countries = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.tariffs);
        // Picking the first country must finish the list. Its result code and intent are then
        // delivered to the form by hand, as Android would do.
        list.performItemClick(null, 0, 0);
        assertTrue(countries.isFinishing());
        shadowOf(form).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        Country country = (Country) shadowOf(countries).getResultIntent().getSerializableExtra("country");
        assertEquals(country.name, ((TextView) form.findViewById(R.id.selected_country)).getText().toString());

        send.performClick();
        // Sending is asynchronous; the success dialog appears only once the request completes.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.feedback_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button closes the form; idling lets that click's effects run
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
    }
}
