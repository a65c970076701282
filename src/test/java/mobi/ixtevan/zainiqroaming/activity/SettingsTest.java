/*
 * Covers the settings screen, push registration and notifications, and crash reporting, all
 * through Robolectric. Settings choices are checked by building a second activity instance and
 * reading the stored state back. Push tests watch the PushFeature preferences, the device ID and
 * the time of the last server exchange, because registration completes asynchronously. The crash
 * test rebinds ACRA to this test's application, crashes a thread, runs the SenderService that ACRA
 * requested, and looks for its unique marker in the crash log the server writes.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.push.BasePushHandler;
import mobi.ixtevan.framework.feature.push.PushService;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;

/** Settings, the push switch and messages, and crash reports to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The two toggles are kept; about and terms open their pages; the logo's long press. */
    @Test
    public void togglesAreKeptAndRowsOpenTheirPages() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.automatic_update).performClick();
        settings.findViewById(R.id.show_confirmation).performClick();
        // The new instance shows automatic update on and confirmation off, so both clicks must
        // have reached storage.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.findViewById(R.id.automatic_update).isSelected());
        assertFalse(settings.findViewById(R.id.show_confirmation).isSelected());

        // Each row pairs a settings entry with the title string its page must show; both open
        // AboutActivity.
        int[][] rows = {{R.id.about, R.string.settings_about}, {R.id.terms, R.string.settings_terms}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            Activity about = Robolectric.buildActivity(AboutActivity.class, page).setup().get();
            assertEquals(settings.getString(row[1]), text(about, R.id.page_title));
        }

        Prefs.getPreferences(PushFeature.class).edit().putString("deviceid", "d-42").commit();
        settings.findViewById(R.id.activity_settings_by_foo).performLongClick();
        // A long press on the logo shows the build number and the stored device ID.
        assertEquals("Build: 1\nDevice ID: d-42", ShadowToast.getTextOfLatestToast());
    }

    /** Push on registers with the push server and settings shows the id; off reports inactive. */
    @Test
    public void pushSwitchRegistersAndDeactivatesTheDevice() throws Exception {
        SharedPreferences push = Prefs.getPreferences(PushFeature.class);
        push.edit().remove("deviceid").commit();
        // Clears the push and confirmation settings, so the switch starts off and asks for
        // confirmation.
        Prefs.getPreferences(SettingsActivity.class).edit().remove("push").remove("show_confirmation").commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.push);
        assertFalse(row.isSelected());

        row.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Registration is asynchronous and ends by saving the ID the server returns, so the test
        // waits for that write.
        TestSupport.waitFor(() -> push.getString("deviceid", null) != null);
        String deviceId = push.getString("deviceid", null);
        assertFalse(deviceId.isEmpty());
        assertTrue(row.isSelected());
        settings.findViewById(R.id.activity_settings_by_foo).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Device ID: " + deviceId));

        // "last" is rewritten after each server exchange. The pause lets the deactivation write a
        // value that differs from this one, which the wait below looks for.
        long registered = push.getLong("last", 0);
        Thread.sleep(5);
        // Turning push off needs no dialog; the test waits for the server exchange to be recorded.
        row.performClick();
        TestSupport.waitFor(() -> push.getLong("last", 0) != registered);
        assertFalse(row.isSelected());
        assertFalse(PushFeature.isActive());
        assertFalse(Prefs.getPreferences(SettingsActivity.class).getBoolean("push", true));
        // The server knew the device: it answered with the same id.
        assertEquals(deviceId, push.getString("deviceid", null));
    }

    /** A message handed to PushService shows a notification whose tap opens home. */
    @Test
    public void pushMessageShowsANotificationThatOpensHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The data map holds "message", which becomes the notification's text.
        Robolectric.buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Roaming offer in Turkey")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Roaming offer in Turkey", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must be posted on a channel that is registered with the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Sending the tap intent is expected to start MainActivity.
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Each notification keeps the extras it was shown with.
        for (String offer : new String[]{"first", "second"}) {
            Bundle extras = new Bundle();
            extras.putString("offer", offer);
            // Two notifications are shown with different extras. Tapping each one must deliver its
            // own extras, not the extras of whichever notification was posted last.
            PushFeature.showNotification(offer, true, app, MainActivity.class, extras);
            Thread.sleep(5);
        }
        int tapped = 0;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            if (text.equals("first") || text.equals("second")) {
                notification.contentIntent.send();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // The extras arrive as one bundle under BasePushHandler.KEY_PUSH_EXTRAS inside the
                // started intent.
                assertEquals(text, started.getBundleExtra(BasePushHandler.KEY_PUSH_EXTRAS).getString("offer"));
                tapped++;
            }
        }
        assertEquals(2, tapped);
    }

    /** An uncaught exception goes through ACRA and the app's sender to the crash endpoint. */
    @Test
    public void uncaughtExceptionIsReportedToTheCrashServer() throws Exception {
        // ACRA stays bound to the application of the first test in this JVM: start it again, with
        // the app's configuration, for this one. Beforehand stand in for the platform's handler,
        // which ACRA hands the crash on to (without one it would end the JVM).
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler takes the crash that ACRA passes on; the finally block below restores
        // the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // Clearing ACRA's static application field lets init bind again to this test's
        // application, using the configuration already loaded.
        Field acraApplication = ACRA.class.getDeclaredField("mApplication");
        acraApplication.setAccessible(true);
        acraApplication.set(null, null);
        ACRA.init(RuntimeEnvironment.getApplication(), ACRA.getConfig());

        // nanoTime makes the marker unique, so the report can be found even if the log holds
        // reports from earlier runs.
        String marker = "crash-" + System.nanoTime();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        try {
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }

        // ACRA asks for its SenderService; run it as Android would for that intent.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SenderService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(SenderService.class, send).create().startCommand(0, 1);

        TestSupport.waitFor(() -> crashLog().contains(marker));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the report is expected to post a notification on a registered channel.
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getAllNotifications().get(0).getChannelId()));
        // The first log line that holds the marker is this crash's report; each required field
        // name must appear in it.
        String report = crashLog().lines().filter(l -> l.contains(marker)).findFirst().get();
        for (String key : new String[]{"appversion", "appversioncode", "applicationid", "osversion", "phonemodel",
                "stacktrace", "manufacturer", "product", "\"platform\": \"android\"", "sandbox", "uniqueid"}) {
            assertTrue(key, report.contains(key));
        }
    }

    private static String crashLog() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/server/crash-reports.log")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure to read, such as a missing file, yields "", so the wait above simply
            // keeps polling until the report is written.
            return "";
        }
    }
}
