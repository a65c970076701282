/*
 * Sends an ACRA crash report as one JSON string through the app's own request layer. send can
 * first post a notification. It then gathers ACRA fields, build details, the Android ID, device
 * identity values and the current user id. It creates a CrashReportClient request to url and adds
 * extraPublicKey to the static pinned-host list that CrashReportClient shares. Finally it attaches
 * the JSON as the "report" parameter and dispatches it. The setters must be called before send to
 * supply the URL, key and notification resources. showNotification is a standalone helper that
 * builds an old-style Notification and, on Android O and later, assigns it the default channel.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

import mobi.ixtevan.framework.BaseApplication;
import mobi.ixtevan.framework.DeviceIdentity;
import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.framework.feature.push.NotificationChannelManager;
import mobi.ixtevan.log.AppLog;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.net.CallbackRequestTask;
import mobi.ixtevan.net.Response;
import mobi.ixtevan.net.error.RequestError;
import mobi.ixtevan.ui.ResponseHandler;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.json.JSONObject;

public class CrashReportSender implements ReportSender {
    /**
     * Set only by the two-argument constructor; send uses its own context parameter instead.
     */
    Context context;
    String url;
    String publicKey;
    /**
     * Stays false with the no-argument constructor, so send then never shows a notification.
     */
    Boolean notificationEnabled = false;
    /**
     * Resource ids passed to showNotification; 0 means none was set.
     */
    int notificationTitle = 0;
    int notificationText = 0;
    int notificationIcon = 0;
    /**
     * Added to CrashReportClient's pinned-host list on every send.
     */
    String extraPublicKey = "";

    public CrashReportSender(){
    }

    public CrashReportSender(Context context, Boolean notificationsEnabled){
        this.context = context;
        this.notificationEnabled = notificationsEnabled;
    }

    public void setUrl(String val){
        this.url = val;
    }
    public void setPublicKey(String val){
        this.publicKey = val;
    }
    public void setNotificationTitle(int val){
        this.notificationTitle = val;
    }
    public void setNotificationText(int val){
        this.notificationText = val;
    }
    public void setNotificationIcon(int val){
        this.notificationIcon = val;
    }
    public void setExtraPublicKey(String val){
        this.extraPublicKey = val;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        // The notification gets no target activity and no extra, so tapping it only dismisses it
        // (auto-cancel).
        if(notificationEnabled){
            CrashReportSender.showNotification(context,notificationTitle, notificationText,false, "", "",null, notificationIcon);
        }

        // A failure while building or dispatching the request is reported to ACRA, which then keeps
        // the report to send again.
        try {
            // JSONObject.put with a null value removes the key, so any field missing from the
            // report is left out of the JSON, not sent as null.
            JSONObject report = new JSONObject();
            report.put("appversion",errorContent.get(ReportField.APP_VERSION_NAME));
            report.put("appversioncode",errorContent.get(ReportField.APP_VERSION_CODE));
            report.put("applicationid",errorContent.get(ReportField.PACKAGE_NAME));
            report.put("osversion",errorContent.get(ReportField.ANDROID_VERSION));
            report.put("phonemodel",errorContent.get(ReportField.PHONE_MODEL));
            report.put("custom",errorContent.get(ReportField.CUSTOM_DATA));
            report.put("stacktrace",errorContent.get(ReportField.STACK_TRACE));
            report.put("manufacturer", Build.MANUFACTURER);
            report.put("product", Build.PRODUCT);
            report.put("platform","android");
            // Marks reports from debug builds, using the BaseApplication.debugEnabled flag.
            report.put("sandbox", BaseApplication.debugEnabled);

            report.put("androidid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            report.put("uniqueid", DeviceIdentity.generateDeviceId(context));

            // device_id and user_id are sent only when a value exists; otherwise the key is
            // absent.
            if(DeviceIdentity.getStoredDeviceIdForBaseUrl() != null){
                report.put("device_id", DeviceIdentity.getStoredDeviceIdForBaseUrl());
            }

            if(UserSession.getUserId() != null){
                report.put("user_id", UserSession.getUserId());
            }

            // create also sets the shared context for the request layer before building the
            // request.
            ApiRequestTask client = CrashReportClient.create(context, url);

            // The pinned list is static on the client class, so it is created lazily here and kept
            // across sends.
            if(CrashReportClient.getPinnedHosts() == null){
                CrashReportClient.setPinnedHosts(new ArrayList<String>());
            }
            // The contains check stops repeated sends from adding the same entry again.
            if(!CrashReportClient.getPinnedHosts().contains(extraPublicKey)){
                CrashReportClient.getPinnedHosts().add(extraPublicKey);
            }
            AppLog.debug("acra public key " + CrashReportClient.getPinnedHosts().toString());

            // The whole report goes as one string parameter named "report", not as separate
            // fields.
            client.addParam("report", report.toString());

            // The listener ignores the response: the data, start and load hooks are empty and
            // onUpdate only defers to ResponseHandler.
            client.setListener(new ResponseHandler(null, false) {
                protected void onLoadFailed(Exception e) {
                    throw new AbstractMethodError();
                }

                @Override
                public void onUpdate(CallbackRequestTask<String> task, Response<String> response, boolean authError) {
                    super.onUpdate(task, response, authError);
                }

                @Override
                protected boolean handleErrorCode(String s, RequestError requestError) {
                    return false;
                }

                @Override
                public void loadData() {
                }

                @Override
                public void handleData(Object data, boolean cached) {
                }

                @Override
                public void onStart(CallbackRequestTask<String> task) {
                }
            });
            // send returns normally once dispatch returns without throwing; the server's answer is
            // not passed back to ACRA.
            client.dispatch();
        }catch (Exception ex){
            throw new ReportSenderException("petition error", ex);
        }
    }

    /**
     * extra_key and extra_value are put on the launch intent only when extra_enabled is true and
     * main_activity_class is non-null.
     */
    public static void showNotification(Context app, int notification_title, int notification_text, Boolean extra_enabled, String extra_key, String extra_value, Class<?> main_activity_class, int notification_icon) {
        NotificationManager mNotificationManager = (NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Built by setting fields on a bare Notification: it auto-cancels on tap, shows lights,
        // and uses the default sound, vibration and lights.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;

        // The ticker shows the text resource; a 0 id here would fail in getString.
        notification.tickerText = app.getString(notification_text);
        notification.icon = notification_icon;
        notification.when = System.currentTimeMillis();

        // With no activity class there is no contentIntent, so tapping only dismisses the
        // notification.
        if(main_activity_class!=null){
            Intent i = new Intent(app, main_activity_class);
            if(extra_enabled){
                i.putExtra(extra_key, extra_value);
            }

            // Request code 0 and flags 0, so repeated calls with the same intent share one
            // PendingIntent.
            notification.contentIntent = PendingIntent.getActivity( app,0, i,0);
        }
        // On Android O and later a notification needs a channel to appear, so it is rebuilt
        // through recoverBuilder to set one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = Notification.Builder.recoverBuilder(app, notification)
                    .setChannelId(NotificationChannelManager.DEFAULT_CHANNEL_ID).build();
        }
        // The fixed id 0 means each call replaces the app's previous notification with that id.
        mNotificationManager.notify(0, notification);
    }

}
