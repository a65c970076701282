/*
 * Robolectric tests that drive real app screens to check framework behaviour: a language pick
 * restarts screens with the matching layout direction, locale and fonts; the loading overlay
 * covers a screen while a request runs; list and confirm dialog fragments hand the user's choice
 * back to their screen; and a server error reply opens a dialog that closes the screen. The app
 * language is process-wide, so it is reset after every test. idle() must follow each click,
 * because dialogs and their results arrive through the main looper.
 */
package mobi.ixtevan.framework;

import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixtevan.dialog.CustomAlertDialog;
import mobi.ixtevan.framework.feature.font.FontFeature;
import mobi.ixtevan.framework.feature.overlay.AnimatedOverlayFeature;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;
import mobi.ixtevan.zainiqroaming.activity.AboutActivity;
import mobi.ixtevan.zainiqroaming.activity.LoginActivity;
import mobi.ixtevan.zainiqroaming.activity.SettingsActivity;
import mobi.ixtevan.zainiqroaming.activity.UsageCalculatorActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.response.ApiResponse;
import mobi.ixtevan.zainiqroaming.model.response.TariffsResponse;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** The framework's parts as the app's screens use them: language, overlay and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * The language set by AppUtils outlives a test, so each test is put back to English for the
     * next one.
     */
    @After
    public void english() {
        AppUtils.setLanguage("en");
    }

    /**
     * Runs everything queued on the main looper, so that posted work such as a dialog fragment
     * showing or delivering its pick has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageChoiceRestartsTheScreenRightToLeft() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView title = settings.findViewById(R.id.page_title);
        assertEquals(View.LAYOUT_DIRECTION_LTR, settings.getResources().getConfiguration().getLayoutDirection());
        // In English the title is not right-aligned.
        assertFalse((title.getGravity() & Gravity.RIGHT) == Gravity.RIGHT);
        // The font feature keys typefaces by name; titles get the bold one and other text the
        // default one.
        FontFeature fonts = (FontFeature) Features.getFeature(R.id.feature_fonts);
        assertSame(fonts.typefaces.get("defaultbold"), title.getTypeface());
        assertSame(fonts.typefaces.get("defaultdefault"),
                ((TextView) settings.findViewById(R.id.selected_language)).getTypeface());

        // The language list (ListDialogFragment) reports the pick to the screen, which restarts.
        settings.findViewById(R.id.language).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 1 of the language list is Arabic, as the next assertion shows.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals("ar", AppUtils.getLanguage());
        // The pick finishes the screen and starts a new copy of it, so the new language applies
        // from its creation.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());

        // The screen is built from the restart intent, as the system would do.
        ActivityController<SettingsActivity> arabicScreen = Robolectric.buildActivity(SettingsActivity.class, restart).setup();
        Activity arabic = arabicScreen.get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getResources().getConfiguration().getLayoutDirection());
        assertEquals("ar", arabic.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TextView arabicTitle = arabic.findViewById(R.id.page_title);
        // Under right-to-left the same title now carries right gravity.
        assertEquals(Gravity.RIGHT, arabicTitle.getGravity() & Gravity.RIGHT);
        assertEquals("الإعدادات", arabicTitle.getText().toString());
        // The typeface survives the restart, so fonts don't depend on the language.
        assertSame(fonts.typefaces.get("defaultbold"), arabicTitle.getTypeface());

        // Fields on other screens get the default typeface as well.
        EditText field = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.username);
        assertSame(fonts.typefaces.get("defaultdefault"), field.getTypeface());

        // A screen in the background restarts when it comes back after a change.
        arabicScreen.pause();
        // Kurdish is right-to-left too for the app's views (Android itself writes "ku" left to right).
        AppUtils.setLanguage("ku");
        // Changing the language while the screen is paused does not finish it yet.
        assertFalse(arabic.isFinishing());
        // Only on resume does the screen see the change and finish.
        arabicScreen.resume();
        assertTrue(arabic.isFinishing());
        // A fresh screen opens in Kurdish with right gravity, as the comment above expects.
        Activity kurdish = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("ku", kurdish.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Gravity.RIGHT, ((TextView) kurdish.findViewById(R.id.page_title)).getGravity() & Gravity.RIGHT);
        assertEquals("ڕێکخستنەکان", ((TextView) kurdish.findViewById(R.id.page_title)).getText().toString());
    }

    @Test
    public void overlayShowsWhileTheRequestRuns() throws Exception {
        TestSupport.noConfirmation();
        // The "about" extra is set to true, as this screen is opened with it here.
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent().putExtra("about", true)).setup().get();
        // The overlay is looked up per activity through the feature registry.
        View overlay = ((AnimatedOverlayFeature) Features.getFeature(R.id.feature_overlay_loader)).getOverlayView(about);
        assertFalse(overlay.isShown());

        about.findViewById(R.id.refresh_button).performClick();
        // The overlay appears at once on click, before the request finishes.
        assertTrue(overlay.isShown());
        // waitFor polls until the request completes and the overlay hides.
        waitFor(() -> !overlay.isShown());
        // Once the reply arrives, the last-update label is filled in.
        assertTrue(((TextView) about.findViewById(R.id.last_update)).getText().length() > 0);
    }

    @Test
    public void dialogFragmentsReportTheChoiceToTheScreen() throws Exception {
        TariffsResponse tariffs = new TariffsResponse();
        // Builds the screen's extras from the bundled tariffs asset, using the first country and
        // its first network.
        tariffs.parse(new SafeJsonObject(AppUtils.Storage.readAsset(RuntimeEnvironment.getApplication(), "tariffslist")));
        Country country = tariffs.getTariffs().get(0);
        Intent intent = new Intent().putExtra("country", country).putExtra("network", country.networks.get(0))
                .putExtra("type", (int) country.networks.get(0).tariffs.get(0).postpaid);
        Activity calculator = Robolectric.buildActivity(UsageCalculatorActivity.class, intent).setup().get();

        // ListDialogFragment: the picked range comes back to the header.
        calculator.findViewById(R.id.header_extra).performClick();
        idle();
        // Item 1 of the range list is the monthly range, as the assertion below checks.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(1);
        idle();
        assertEquals(calculator.getString(R.string.usage_range_monthly),
                ((TextView) calculator.findViewById(R.id.header_extra)).getText().toString());

        // ConfirmDialogFragment: "No" keeps the screen, "Yes" closes it.
        calculator.findViewById(R.id.refresh_button).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog also has a neutral button, labelled with the edit text.
        assertEquals(calculator.getString(R.string.alert_usage_calc_edit),
                confirm.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(calculator.isFinishing());
        calculator.findViewById(R.id.refresh_button).performClick();
        idle();
        // This time the positive button confirms, and the screen closes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void serverDialogShowsAndGoesBack() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ApiResponse reply = new ApiResponse();
        // An error reply whose error carries a dialog with back set to 1, title T and message M.
        reply.setData("{\"status\":\"error\",\"response\":{\"status\":\"error\",\"messagetitle\":\"\",\"message\":\"M\"},"
                + "\"error\":{\"type\":\"OtherException\",\"message\":\"M\",\"dialog\":{\"back\":1,\"title\":\"T\",\"message\":\"M\"}}}");
        // The handler is called directly, so no request is sent.
        new ServerResponseHandler(about).onUpdate(null, reply, true);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog from the server is shown as the framework's CustomAlertDialog, with the
        // server's title and message.
        assertTrue(dialog instanceof CustomAlertDialog);
        assertEquals("T", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("M", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button ok = dialog.findViewById(android.R.id.button1);
        // The button gets the app's own OK label.
        assertEquals(about.getString(R.string.ok), ok.getText().toString());
        assertFalse(about.isFinishing());
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Because of back 1, pressing OK both closes the dialog and finishes the screen.
        assertTrue(about.isFinishing());
    }
}
