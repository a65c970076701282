/*
 * Installs ACRA crash reporting for the application from a Bundle of arguments. The
 * createArguments overloads chain down to the six-argument form. Along the way they supply a
 * built-in report URL, soft_crash = true and a built-in public key. The last form packs everything
 * under the keys that initialize reads back. initialize builds a configuration that sends JSON by
 * POST, in silent mode, through AcraSenderFactory. It starts ACRA with it and then saves the
 * public key into the shared preferences that configuration names.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.FeatureModule;
import mobi.ixtevan.log.AppLog;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class CrashReportFeature implements FeatureModule {

    /**
     * titl, msg and ic are resource ids. initialize uses titl for the notification title, ticker
     * and dialog text, msg for the toast and notification text, and ic for the notification icon.
     */
    public static Bundle createArguments(int titl, int msg, int ic) {
        return createArguments("https://analytics.reports.example/report/crash", titl, msg, ic);
    }

    public static Bundle createArguments(String url, int titl, int msg, int ic) {
        return createArguments(url, titl, msg, ic, true);
    }

    public static Bundle createArguments(String url, int titl, int msg, int ic, boolean soft_crash) {

        return createArguments(url, titl, msg, ic, soft_crash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxxVe2p8mGvyy5anIEvG89pLPy7bywzJrnq+ZbnjNRZJThy8p4XgGjLKPwQ0pV6EkwzsrxCfML7Pt24Mj1B2ZnmFQZAVtimtD1xXCjxC3718U9Xgli69EvoOXHWgp9NHjLMUeZ5M+btH95Fcx3uQsB+lmHSDPUvEFbbXB9n9l/evW0F4rK3vKUnDcfukf9YxpltEUEMTZgp/cOwpvuuYvAwP/MhObBXjzfDoOjjZ1WPLU+e7O2qOkBj41qH8LKwvZxnqLBb9IwZ44MlNNGA8SiSAATAmAXtzbXvAPvZM0L/beYH2wQnUAHsdYb64AmGRk0SqZFs9dNnCPEQMZrvACcwIDAQAB");
    }

    /**
     * These keys must match the ones initialize reads; note that the icon goes under "icn", not
     * "ic".
     */
    public static Bundle createArguments(String url, int titl, int msg, int ic, boolean soft_crash, String public_key) {

        Bundle args = new Bundle();

        args.putString("url", url);
        args.putString("public_key", public_key);

        args.putInt("titl", titl);
        args.putInt("msg", msg);
        args.putInt("icn", ic);

        args.putBoolean("soft_crash", soft_crash);

        return args;
    }

    @Override
    public void initialize(Bundle args, Application application, CallbackRegistrar callbacks) {
        AppLog.debug("acra framework created");
        // With null arguments ACRA is never initialized and no key is stored.
        if (args != null) {
            ConfigurationBuilder builder = new ConfigurationBuilder(application);
            // A missing "url" becomes an empty form URI, not null.
            builder.setFormUri(args.getString("url", ""));
            AppLog.debug("acra " + args.getString("url"));

            // Limits the fields ACRA collects to this list.
            builder.setCustomReportContent(ReportField.ANDROID_VERSION,
                    ReportField.APP_VERSION_CODE,
                    ReportField.APP_VERSION_NAME,
                    ReportField.FILE_PATH,
                    ReportField.PACKAGE_NAME,
                    ReportField.USER_IP,
                    ReportField.REPORT_ID,
                    ReportField.PHONE_MODEL
            );
            // Reports are sent even from debug builds, and each connection waits up to 20000 ms.
            builder.setSendReportsInDevMode(true);
            builder.setConnectionTimeout(20000);
            builder.setReportType(HttpSender.Type.JSON);
            builder.setHttpMethod(HttpSender.Method.POST);
            // getInt returns 0 for any resource id that was not supplied.
            builder.setResNotifTitle(args.getInt("titl"));
            builder.setResToastText(args.getInt("msg"));
            builder.setResNotifText(args.getInt("msg"));
            builder.setResNotifIcon(args.getInt("icn"));
            builder.setResNotifTickerText(args.getInt("titl"));
            builder.setResDialogText(args.getInt("titl"));
            builder.setAlsoReportToAndroidFramework(true);

            // SILENT sends reports without asking the user, even though the notification, toast
            // and dialog texts are set above.
            builder.setReportingInteractionMode(ReportingInteractionMode.SILENT);

            // Sending goes through AcraSenderFactory instead of ACRA's own HTTP sender, so the
            // method, type and timeout above only matter if that sender uses them.
            builder.setReportSenderFactoryClasses(AcraSenderFactory.class);
            final ACRAConfiguration config;
            try {
                // If build throws, ACRA is not started and the public key is not stored; the
                // exception is only printed.
                config = builder.build();
                ACRA.init(application, config);

                // The preference file name and mode come from the built config, so the key goes
                // into ACRA's own preferences.
                SharedPreferences yourPrefs = application.getSharedPreferences(config.sharedPreferencesName(),
                        config.sharedPreferencesMode());

                // apply() writes asynchronously, so a read right after may not see it yet on disk.
                yourPrefs.edit().putString("public_key", args.getString("public_key")).apply();

            } catch (ACRAConfigurationException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Needs no per-activity callbacks.
     */
    @Override
    public void registerCallbacks(CallbackRegistry registry, Activity activity, Bundle savedInstanceState) {

    }
}
