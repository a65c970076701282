/*
 * Helpers shared by the activity tests: stepping the main looper until asynchronous server calls
 * land, reading TextView texts, switching off the data-use confirmation, signing in through the
 * real login screen, and reading codes from the server's outbox log. signIn depends on
 * noConfirmation and waitFor, and tests that register accounts read the codes the server writes
 * with outboxCode.
 */
package mobi.ixtevan.zainiqroaming;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.activity.LoginActivity;
import mobi.ixtevan.zainiqroaming.activity.SettingsActivity;

/** Shared steps of the tests, which talk to the stand-in server (stubs/server) on this machine. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, as the requests finish on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of looper idle plus a 20 ms sleep, about 10 seconds, before the final
        // assert fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more here, so a condition that turns true on the last
        // round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Turns the data-use confirmation off, so requests go out at once. */
    public static void noConfirmation() {
        // commit() writes synchronously, so the flag is already stored when the next activity
        // reads its settings.
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("show_confirmation", false).commit();
    }

    /** Logs in through the login screen, as a user does. */
    public static void signIn(String username, String password) throws InterruptedException {
        // Without this, the login request could wait on a confirmation dialog and the wait below
        // would time out.
        noConfirmation();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(username);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Wrong credentials keep the login screen open, so a failed sign-in shows up as a timeout
        // here.
        waitFor(login::isFinishing);
    }

    /** The last code that the server's outbox holds for a recipient. */
    public static String outboxCode(String recipient) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/outbox.log"), StandardCharsets.UTF_8);
        // Reading from the last line backwards returns the newest code, for example the reset code
        // rather than the earlier activation code for the same user.
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher code = Pattern.compile("code: (\\d+)").matcher(lines.get(i));
            // The recipient is matched as a substring of the whole line, and the line must also
            // hold "code: " followed by digits.
            if (lines.get(i).contains(recipient) && code.find()) {
                return code.group(1);
            }
        }
        throw new AssertionError("no code for " + recipient);
    }
}
