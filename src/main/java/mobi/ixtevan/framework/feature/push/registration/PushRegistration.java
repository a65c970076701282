/*
 * Builds the HTTP request that registers this device for push messages. createRequest reads the
 * endpoint and the device values from the PushFeature preferences and checks that the URL parses.
 * It then adds parameters to a request whose reply goes to a new RegistrationResponseListener. The
 * token, deviceid, user id and stored device id are added only when they are non-null, while the
 * OS version, format, activation flag and application name are added on every returned request.
 */
package mobi.ixtevan.framework.feature.push.registration;

import android.content.Context;
import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.framework.DeviceIdentity;
import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.net.ApiRequestTask;

public class PushRegistration extends ApiRequestTask {

    /**
     * Fallback endpoint used when no "pushurl" preference is stored. "registerpush.php" is
     * appended with no separator, so any configured value needs its own trailing slash.
     */
    protected static String defaultPushUrl = "https://apps.example/push/";

    /**
     * @param context
     * @return Request for the push registration, or null if the configured URL is malformed
     */
    public static ApiRequestTask createRequest(final Context context) {
        initContext(context);

        final String version = Build.VERSION.RELEASE;

        final String urlString = Prefs.getPreferences(PushFeature.class).getString("pushurl", defaultPushUrl) + "registerpush.php";
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (final MalformedURLException e) {
            e.printStackTrace();
        }
        // The parsed URL only validates the string. The request itself is built from urlString.
        if (url == null) {
            // Callers must handle null, because a malformed configured URL yields no request at
            // all.
            return null;
        }

        final ApiRequestTask request = createRequest(urlString, new RegistrationResponseListener(), false);
        String token = Prefs.getPreferences(PushFeature.class).getString("token", null);
        if (token != null) {
            request.addParam("token", token);
        }
        request.addParam("osversion", version);
        request.addParam("format", "json");

        // The flag goes out as 1 or 0. A missing "active" preference counts as true, so it sends
        // 1.
        request.addParam("activated", Prefs.getPreferences(PushFeature.class).getBoolean("active", true) ? 1 : 0);
        request.addParam("application", Prefs.getPreferences(PushFeature.class).getString("pushapp", "framework"));

        final String deviceid = Prefs.getPreferences(PushFeature.class).getString("deviceid", null);

        if (deviceid != null) {
            request.addParam("deviceid", deviceid);
        }

        if (UserSession.getUserId() != null) {
            request.addParam("userid", UserSession.getUserId());
        }

        if (DeviceIdentity.getStoredDeviceIdForBaseUrl() != null) {
            request.addParam("fm_deviceid", DeviceIdentity.getStoredDeviceIdForBaseUrl());
        }
        return request;
    }

    /**
     * Only subclasses can construct this directly; callers get requests through createRequest.
     */
    protected PushRegistration() {
        super(null, null, 0, false);
    }

}
