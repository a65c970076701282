/*
 * Builds the report sender that ACRA uses, copying the form URL and the notification resources
 * from its configuration.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Builds the CrashReportSender from ACRA's configuration; the "public_key" CrashReportFeature
 * stored in ACRA's preferences is the key the report's server is pinned to. The notification shows
 * when a notification text is configured.
 */
public class AcraSenderFactory implements ReportSenderFactory {
  @Override
  public ReportSender create(Context context, ACRAConfiguration config) {
    CrashReportSender sender = new CrashReportSender(context, config.resNotifText() != 0);
    sender.setUrl(config.formUri());
    sender.setExtraPublicKey(context.getSharedPreferences(config.sharedPreferencesName(), config.sharedPreferencesMode())
        .getString("public_key", null));
    sender.setNotificationTitle(config.resNotifTitle());
    sender.setNotificationText(config.resNotifText());
    sender.setNotificationIcon(config.resNotifIcon());
    return sender;
  }
}
