package mobi.ixtevan.framework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;

public class DeviceIdentity implements Serializable {
    public static String getStoredDeviceIdForBaseUrl() {
        String host;
        try {
            // Keys by the API base URL's host, so this finds an id that storeDeviceIdForKey stored
            // under that host.
            host = (new URL(ApiRequestTask.getBaseUrl()).getHost());
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            host = "";
        }
        return Prefs.getPreferences(DeviceIdentity.class).getString("deviceid-" + host, null);
    }

    public static String getStoredDeviceIdForKey(String key) {
        return Prefs.getPreferences(DeviceIdentity.class).getString("deviceid-" + key, null);
    }

    public static void storeDeviceIdForKey(String key, String deviceId) {
        Prefs.getPreferences(DeviceIdentity.class).edit().putString("deviceid-" + key, deviceId).apply();
    }

    /**
     * This method generates an ID for the device. From API 23 on it is the Android ID; on older
     * versions the Android ID, the telephony device ID and the SIM serial number are combined
     * into a UUID.
     *
     * @param context the context used to reach the telephony service and the content resolver.
     * @return a String form of the generated ID.
     */
    public static String generateDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;
        // String concatenation turns a null Android ID into the text "null", so the hashCode call
        // below cannot throw.
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String deviceId;

        // From API 23 on, only the Android ID is used, and the telephony service is never queried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return androidId;
        } else {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            deviceId = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL)).toString();
        }

        return deviceId;
    }
}
