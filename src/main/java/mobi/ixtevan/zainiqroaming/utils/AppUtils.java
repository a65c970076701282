/*
 * Static helpers shared by the app's screens. Language calls go to the multilanguage feature and
 * push calls go to PushFeature. The versioned cache reads and writes through Prefs, so Prefs.init
 * must have run before any Storage call.
 */
package mobi.ixtevan.zainiqroaming.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import mobi.ixtevan.dialog.ConfirmDialogFragment;
import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.feature.locale.LocaleFeature;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.activity.SettingsActivity;

/**
 * The app's shared helpers. The cache (Storage) keeps each value in the object store under
 * "key_versionTag", and its last-update time in the owner class's preferences under the same name
 * (-1 when absent).
 */
public class AppUtils {

    private static LocaleFeature locale() {
        // The feature registered under feature_multilanguage is cast to LocaleFeature, so that id
        // must hold one.
        return (LocaleFeature) Features.getFeature(R.id.feature_multilanguage);
    }

    /** "en", "ar" or "ku". */
    public static String getLanguage() {
        return locale().getLanguage();
    }

    public static void setLanguage(String language) {
        locale().setLanguage(language);
    }

    public static boolean isRtl(String language) {
        // A null language gives false, since equals is called on the literals.
        return "ar".equals(language) || "ku".equals(language);
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is showing
     * hides it.
     */
    public static void showKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * The decor view's token closes the keyboard whichever view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        // A null email throws from matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasSimCard(Context context) {
        // Every state other than absent counts, so a locked or unknown SIM returns true.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static void share(Activity activity, String text, String url) {
        // text serves both as the chooser title and as the start of the message: hi with a URL u
        // gives the message "hi u".
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text + " " + url);
        activity.startActivity(Intent.createChooser(intent, text));
    }

    /** The host (activity or parent fragment) gets the answer through ConfirmCallback with id. */
    public static ConfirmDialogFragment createConfirmDialog(String title, String message, String cancelText, String okText, int id, boolean hostIsActivity) {
        // cancelText becomes the negative button and okText the positive one.
        ConfirmDialogFragment.ConfirmArgsBuilder builder = new ConfirmDialogFragment.ConfirmArgsBuilder(hostIsActivity, id);
        builder.setPositiveText(okText).setNegativeText(cancelText).setTitle(title).setMessage(message);
        return (ConfirmDialogFragment) builder.build();
    }

    /** Temperatures come in Celsius. */
    public static String getTemperatureUnit() {
        return "C";
    }

    public static String formatTemperature(String unit, int temperature, boolean withUnit) {
        // 21 with C gives 21 °C, with a space before the degree sign; withUnit false gives 21.
        return withUnit ? temperature + " \u00b0" + unit : String.valueOf(temperature);
    }

    public static void onActivityBack(Activity activity) {
        hideKeyboard(activity);
    }

    public static class Connectivity {
        public static boolean isRoaming(Context context) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
        }
    }

    public static class Formatter {
        /** Western digits, grouped, at most two decimals: 1234.5 gives "1,234.5". */
        public static String formatAmount(double amount) {
            // Whole amounts drop the decimal point, so 1000 gives 1,000.
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
        }
    }

    public static class Actions {
        /** Fetches the push token, stores it and registers the device as active. */
        public static void registerPush(Activity activity) {
            // The active flag is set before the token call. unregisterPush sets it false and calls
            // registerDevice instead.
            PushFeature.setActive(true);
            PushFeature.registerToken(activity);
        }

        /** Tells the push server that this device is inactive. */
        public static void unregisterPush(Activity activity) {
            PushFeature.setActive(false);
            PushFeature.registerDevice(activity);
        }

        public static void openUrl(Context context, String url) {
            // NEW_TASK lets a non-activity context, such as the application, start the viewer.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static class Images {
        /** A bundled asset image, or null if there is none. */
        public static Bitmap loadBitmap(Context context, String path) {
            try (InputStream in = context.getAssets().open(path)) {
                // decodeStream yields null for undecodable data, and a missing asset yields null
                // through the catch.
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class Storage {
        public static void put(String key, Serializable value, String version) {
            // For example, key home with version 2 is stored as home_2. After a version change,
            // reads find nothing until the new version is written, and the old entry stays.
            Prefs.getInstance().put(key + "_" + version, value);
        }

        /** null when nothing is stored. */
        public static Object get(String key, String version) {
            return Prefs.getInstance().getObject(key + "_" + version, SerializableFileStorage.create());
        }

        public static void putLastUpdate(String key, Class<?> owner, String version) {
            // apply writes in the background; the time comes from the device clock in epoch
            // milliseconds.
            Prefs.getPreferences(owner).edit().putLong(key + "_" + version, System.currentTimeMillis()).apply();
        }

        /** Epoch milliseconds, or -1 when never stamped. */
        public static long getLastUpdate(String key, Class<?> owner, String version) {
            return Prefs.getPreferences(owner).getLong(key + "_" + version, -1);
        }

        /** The last update as dd/MM/yyyy, or "" when never stamped. */
        public static String getCacheInfo(String key, Class<?> owner, String version) {
            long time = getLastUpdate(key, owner, version);
            // Formatted in the device time zone, with Western digits from Locale.US.
            return time == -1 ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(time));
        }

        /** A bundled asset (UTF-8) as a String. */
        public static String readAsset(Context context, String name) throws IOException {
            try (InputStream in = context.getAssets().open(name)) {
                // An empty asset makes next throw NoSuchElementException rather than IOException.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        }
    }

    public static class DataCache {
        /** The store is the app's Prefs, which App sets up at start; nothing more to prepare. */
        public static void initialize(Context context) {
        }
    }

    public static class Helper {
        /** Turns Arabic-Indic and other digits into the digits of locale; the flags change nothing. */
        public static String normalizePhone(Locale locale, String text, boolean a, boolean b) {
            StringBuilder sb = new StringBuilder();
            for (char ch : text.toCharArray()) {
                // Character.digit reads any Unicode decimal digit, and %d prints it in the digits
                // of locale: with Locale.US, an Arabic-Indic three becomes 3. Other characters,
                // such as + or spaces, pass through unchanged.
                sb.append(Character.isDigit(ch) ? String.format(locale, "%d", Character.digit(ch, 10)) : String.valueOf(ch));
            }
            return sb.toString();
        }

        /** Registers push again for the signed-in user when push is on. */
        public static void onLoggedIn(Activity activity) {
            // Reads the push setting from SettingsActivity's preferences; a setting never written
            // counts as off.
            if (Prefs.getPreferences(SettingsActivity.class).getBoolean("push", false)) {
                Actions.registerPush(activity);
            }
        }
    }
}
