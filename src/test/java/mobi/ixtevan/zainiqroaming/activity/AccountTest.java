/*
 * Drives the account screens end to end against a local server: registration validation, device
 * and account registration, activation, login errors, login and logout from settings, an expired
 * session, password reset and username recovery, and the about and terms pages. State passes
 * between screens the way Android passes it. An intent taken from one activity's shadow builds the
 * next activity, and receiveResult feeds results back up the chain. Login state lives in
 * SettingsActivity preferences ("loggedIn", "plan") and the Account is stored under "user", which
 * the helpers at the end read. Usernames built from System.nanoTime() keep repeated runs from
 * clashing on the same server.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.noConfirmation;
import static mobi.ixtevan.zainiqroaming.TestSupport.outboxCode;
import static mobi.ixtevan.zainiqroaming.TestSupport.signIn;
import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.Account;
import mobi.ixtevan.zainiqroaming.model.Page;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** Register, verify, log in, recover, log out, about and terms, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Field order here must match the order of the values passed to assertFormError and built in
     * submit.
     */
    private static final int[] FORM = {R.id.first_name, R.id.last_name, R.id.mobile, R.id.email,
            R.id.username, R.id.password, R.id.confirm_password};

    @Test
    public void registrationFormShowsTheFirstBrokenRule() {
        Activity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertFormError(form, R.string.error_fill_required, "", "", "", "", "", "", "");
        assertFormError(form, R.string.error_invalid_email, "A", "B", "0790000000", "mail", "", "", "");
        assertFormError(form, R.string.error_fill_required, "A", "B", "0790000000", "a@b.io", "", "p1", "p1");
        assertFormError(form, R.string.error_passwords_mismatch, "A", "B", "0790000000", "a@b.io", "u", "p1", "p2");
        assertFormError(form, R.string.error_agree_terms, "A", "B", "0790000000", "a@b.io", "u", "p1", "p1");
    }

    @Test
    public void registerRegistersTheDeviceThenTheAccountAndOpensVerification() throws Exception {
        Prefs.getPreferences(LoginActivity.class).edit().remove("deviceid").commit();
        String user = "reg" + System.nanoTime();
        Intent verify = register(user);
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(verify.getStringExtra("requestId").isEmpty());
        assertFalse(Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").isEmpty());
        // outboxCode throws AssertionError when no code exists, so this call works as the
        // assertion.
        outboxCode(user); // the server sent the new account its activation code
    }

    /**
     * Reaches the form through the login screen's register link, so the results flow back through
     * both screens at the end.
     */
    @Test
    public void verifyWithTheOutboxCodeLogsInAndReturnsToLogin() throws Exception {
        noConfirmation();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent toForm = shadowOf(login).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(RegistrationActivity.class, toForm).setup().get();
        String user = "ver" + System.nanoTime();
        Intent toVerify = submit(form, user);
        Activity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();

        // A wrong code must show the server's message and leave the user logged out on the same
        // screen.
        enterCode(verify, "000000");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The activation code is wrong.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(loggedIn());
        assertFalse(verify.isFinishing());

        enterCode(verify, outboxCode(user));
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(loggedIn());
        assertEquals("prepaid", Prefs.getPreferences(SettingsActivity.class).getString("plan", ""));
        // "Test" is the first name that submit puts into the form.
        assertEquals("Test", user().firstName);

        // Passing OK to the form makes it finish with OK. Passing that on to login closes login
        // with OK as well.
        shadowOf(form).receiveResult(toVerify, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(login).receiveResult(toForm, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * The whitespace-only password counts as empty. The toast appears and no dialog follows, which
     * shows that no request was sent.
     */
    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServerMessage() throws Exception {
        noConfirmation();
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", false).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("prepaid1");
        ((TextView) login.findViewById(R.id.password)).setText("  ");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_fill_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong username or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());
    }

    /**
     * The settings row reads "Log in" while logged out and opens LoginActivity. Returning OK to
     * settings makes it finish.
     */
    @Test
    public void loginFromTheSettingsRowReturnsOkThenLogoutTellsTheServer() throws Exception {
        noConfirmation();
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", false).commit();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Log in", ((TextView) settings.findViewById(R.id.logout_textView)).getText().toString());
        settings.findViewById(R.id.logout).performClick();
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("postpaid1");
        ((TextView) login.findViewById(R.id.password)).setText("postpaid123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("postpaid", Prefs.getPreferences(SettingsActivity.class).getString("plan", ""));
        shadowOf(settings).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());

        // The account is kept before logout, so its session values can be replayed against the
        // server afterwards.
        Account account = user();
        // A new settings screen is needed, because the earlier one finished.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView row = settings.findViewById(R.id.logout_textView);
        assertEquals("Log out", row.getText().toString());
        settings.findViewById(R.id.logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.alert_logout), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !loggedIn());
        assertNull(user());
        assertEquals("Log in", row.getText().toString());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The server ended the session: logging out with it again is refused.
        assertTrue(get("userlogout.php?session=" + account.id + "&sessionsecret=" + account.secret
                + "&userisdn=" + account.userId).contains("NotAuthorizedException"));
    }

    /**
     * Replacing the stored session id makes the server refuse the usage request. The app must then
     * clear login state, show the toast and open login.
     */
    @Test
    public void aSessionTheServerDoesNotKnowSignsOutAndOpensLogin() throws Exception {
        signIn("prepaid1", "prepaid123");
        Account account = user();
        account.id = "unknown";
        Prefs.getInstance().put("user", account);
        Activity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
        waitFor(() -> shadowOf(usage).peekNextStartedActivity() != null);
        assertFalse(loggedIn());
        assertNull(user());
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(usage).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Registers and activates a fresh user first, so that a real phone number and outbox codes
     * exist for it.
     */
    @Test
    public void forgotPasswordThenResetWithTheOutboxCodeAndForgotUsername() throws Exception {
        String user = "rst" + System.nanoTime();
        Intent toVerify = register(user);
        Activity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
        enterCode(verify, outboxCode(user));
        waitFor(verify::isFinishing);
        String phone = user().number;

        // The "type" extra picks the mode used here: 0 for a forgotten password by username, 1 for
        // a forgotten username by phone.
        Activity forgot = Robolectric.buildActivity(ForgotActivity.class, new Intent().putExtra("type", 0)).setup().get();
        ((TextView) forgot.findViewById(R.id.input)).setText(user);
        forgot.findViewById(R.id.submit_button).performClick();
        waitFor(forgot::isFinishing);
        Intent toReset = shadowOf(forgot).getNextStartedActivity();
        assertEquals(user, toReset.getStringExtra("usernameOrPhone"));

        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        ((TextView) reset.findViewById(R.id.code)).setText(outboxCode(user));
        ((TextView) reset.findViewById(R.id.new_pass)).setText("abcde");
        ((TextView) reset.findViewById(R.id.confirm_pass)).setText("abcde");
        // Five characters are refused with the length toast before any request, and six characters
        // are accepted.
        reset.findViewById(R.id.submit_button).performClick();
        assertEquals(reset.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast());
        ((TextView) reset.findViewById(R.id.new_pass)).setText("abcdef");
        ((TextView) reset.findViewById(R.id.confirm_pass)).setText("abcdef");
        reset.findViewById(R.id.submit_button).performClick();
        waitFor(reset::isFinishing);
        // Logging out locally means the sign-in below can only succeed with the new password.
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", false).commit();
        signIn(user, "abcdef");
        assertTrue(loggedIn());

        forgot = Robolectric.buildActivity(ForgotActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((TextView) forgot.findViewById(R.id.input)).setText(phone);
        forgot.findViewById(R.id.submit_button).performClick();
        waitFor(forgot::isFinishing);
        List<String> outbox = Files.readAllLines(Paths.get("stubs/server/outbox.log"), StandardCharsets.UTF_8);
        // The username reminder must be the newest outbox line, with the recipient and the message
        // separated by a tab.
        assertTrue(outbox.get(outbox.size() - 1).endsWith(user + "\tYour username: " + user));
    }

    /**
     * Checks content in three cases. First, with nothing stored under the key, the bundled about
     * text shows with an empty update stamp. Second, a refresh fetches the server page, stores it
     * and stamps it. Third, with stored terms and no "about" extra, the stored terms show until
     * roaming plus automatic update make the screen fetch the server's terms by itself.
     */
    @Test
    public void aboutAndTermsShowTheBundledOrStoredPageAndTheServerPageOnRefreshOrAutoUpdate() throws Exception {
        noConfirmation();
        // Storing null under the key clears any stored page, so the bundled text is what appears.
        AppUtils.Storage.put("about", null, "07-09-2017");
        Activity about = Robolectric.buildActivity(AboutActivity.class, new Intent().putExtra("about", true)).setup().get();
        TextView text = about.findViewById(R.id.bundle_description);
        TextView updated = about.findViewById(R.id.last_update);
        assertTrue(text.getText().toString().startsWith("This app keeps roaming customers informed abroad"));
        assertEquals("", updated.getText().toString());

        about.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> !updated.getText().toString().isEmpty());
        // The stamp must equal the cache info for the same key, and the stored page must now hold
        // the server content.
        assertEquals(AppUtils.Storage.getCacheInfo("about", AboutActivity.class, "07-09-2017"), updated.getText().toString());
        assertTrue(((Page) AppUtils.Storage.get("about", "07-09-2017")).getContent().contains("roaming customers"));

        AppUtils.Storage.put("terms", new Page(new SafeJsonObject("{\"content\":\"Stored terms\"}")), "07-09-2017");
        Activity terms = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Stored terms", ((TextView) terms.findViewById(R.id.bundle_description)).getText().toString());

        Context app = RuntimeEnvironment.getApplication();
        // Automatic update needs both the network-roaming flag and the automaticUpdate setting.
        // Both are set before the screen is built.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("automaticUpdate", true).commit();
        terms = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView fetched = terms.findViewById(R.id.bundle_description);
        TextView stamp = terms.findViewById(R.id.last_update);
        waitFor(() -> fetched.getText().toString().startsWith("Rates are in IQD") && stamp.length() > 0);
    }

    /**
     * Each call fills all seven fields from values in FORM order and presses register. It then
     * checks the toast and that no next screen was started.
     */
    private static void assertFormError(Activity form, int error, String... values) {
        for (int i = 0; i < FORM.length; i++) {
            ((TextView) form.findViewById(FORM[i])).setText(values[i]);
        }
        form.findViewById(R.id.register_button).performClick();
        assertEquals(form.getString(error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Fills the form for a new account with a fresh number, agrees and sends it; gives the verification intent. */
    private static Intent submit(Activity form, String user) throws Exception {
        // Ten digits starting with "079": for example, a nanoTime ending in ...1234567 gives
        // "0791234567". A remainder below a million is zero-padded to seven digits.
        String phone = String.format("079%07d", System.nanoTime() % 10000000);
        String[] values = {"Test", "User", phone, user + "@example.com", user, "secret1", "secret1"};
        for (int i = 0; i < FORM.length; i++) {
            ((TextView) form.findViewById(FORM[i])).setText(values[i]);
        }
        form.findViewById(R.id.checkbox).performClick();
        form.findViewById(R.id.register_button).performClick();
        // Registration answers asynchronously. peek waits without taking the intent, and the next
        // line then takes it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    private static Intent register(String user) throws Exception {
        noConfirmation();
        return submit(Robolectric.buildActivity(RegistrationActivity.class).setup().get(), user);
    }

    private static void enterCode(Activity verify, String code) {
        ((TextView) verify.findViewById(R.id.input)).setText(code);
        verify.findViewById(R.id.submit_button).performClick();
    }

    private static boolean loggedIn() {
        return Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false);
    }

    private static Account user() {
        return (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
    }

    private static String get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/selfcare/" + pathAndQuery).openConnection();
        // For status 400 and above the body is read from the error stream, because getInputStream
        // throws on such codes. This keeps error bodies such as NotAuthorizedException readable.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
