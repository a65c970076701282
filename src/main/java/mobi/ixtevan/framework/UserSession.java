/*
 * Reads and writes session values under "session-" keys. They go through the keystore helper when
 * the security feature is attached, reports a secure session and the API level is at least 18;
 * otherwise they go through plain preferences. The user ID always lives in preferences.
 */
package mobi.ixtevan.framework;

import android.os.Build;

import java.io.Serializable;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.keystore.KeystoreCallback;
import mobi.ixtevan.keystore.KeystoreHelper;
import mobi.ixtevan.framework.feature.security.SecurityFeature;

public class UserSession implements Serializable {
    /**
     * Read on every lookup, so an assignment made after the class has loaded takes effect.
     */
    public static int securityFeatureId = Resources.ViewIds.feature_security;

    public static String getSessionValue(String key) {
        SecurityFeature securityFeature = (SecurityFeature)Features.getFeature(securityFeatureId);
        // The store is chosen on each call, so a value written in one mode is not found after the
        // secure flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && securityFeature != null && securityFeature.isSecureSession()) {
            // The value is taken from the return; the completion callback does nothing.
            return KeystoreHelper.getInstance().getValue(securityFeature.getApplication(), "session-" + key, new KeystoreCallback() {
                @Override
                public void onComplete() {

                }
            });
        } else {
            return Prefs.getPreferences(UserSession.class).getString("session-" + key, null);
        }
    }

    public static void setSessionValue(String key, String value) {
        SecurityFeature securityFeature = (SecurityFeature)Features.getFeature(securityFeatureId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && securityFeature != null && securityFeature.isSecureSession()) {
            KeystoreHelper.getInstance().setValue(securityFeature.getApplication(), "session-" + key, value, new KeystoreCallback() {
                @Override
                public void onComplete() { }
            });
        } else {
            // apply persists asynchronously, while setUserId uses a synchronous commit.
            Prefs.getPreferences(UserSession.class).edit().putString("session-" + key, value).apply();
        }
    }

    public static String getUserId() {
        return Prefs.getPreferences(UserSession.class).getString("userid", null);
    }

    public static void setUserId(String userId) {
        Prefs.getPreferences(UserSession.class).edit().putString("userid", userId).commit();
    }
}
