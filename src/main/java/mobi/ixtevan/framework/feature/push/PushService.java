package mobi.ixtevan.framework.feature.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Constructor;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.framework.DeviceIdentity;
import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.Resources;

public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        try {
            // The handler class name is read from the push prefs that PushFeature.initialize
            // writes, falling back to BasePushHandler. The class needs a public constructor taking
            // a Context, and a new instance is made for every message.
            Class<?> handler = Class.forName(Prefs.getPreferences(PushFeature.class).getString("pushhandler", BasePushHandler.class.getName()));
            Constructor<?> constructor = handler.getConstructor(Context.class);
            Object pushHandler = constructor.newInstance(this);
            // A class that does not extend BasePushHandler is still instantiated but never called.
            if (pushHandler instanceof BasePushHandler) {
                ((BasePushHandler) pushHandler).handlePush(message);
            }
        } catch (Exception e) {
            // Any failure (unknown class, missing constructor, handler error) is printed and
            // swallowed here.
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        PushFeature pushFeature = (PushFeature) Features.getFeature(Resources.ViewIds.feature_push);
        String previousToken = Prefs.getPreferences(PushFeature.class).getString("token", null);
        if (pushFeature!= null) {
            if (pushFeature.autoRegister) {
                // A first or changed token clears "registered", so the device is registered again
                // with the new token.
                if (previousToken == null || !previousToken.equals(token))
                    Prefs.getPreferences(PushFeature.class).edit().putBoolean("registered", false).putString("token", token).apply();
                // With requireGoogleServices set, registration waits until a stored device id
                // exists.
                if (!pushFeature.requireGoogleServices || DeviceIdentity.getStoredDeviceIdForBaseUrl() != null) {
                    if (!Prefs.getPreferences(PushFeature.class).getBoolean("registered", false)) {
                        registerDevice(token);
                    }
                }
            }
        }
        // Sent even when the feature is absent. previous_token is the value read before the
        // update, so it is null on first run.
        Intent intent = new Intent("action_received_token");
        intent.putExtra("token", token);
        intent.putExtra("previous_token", previousToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void registerDevice(String token) {
        try {
            // A failure is swallowed and "registered" stays false, so a later call to onNewToken
            // retries.
            PushFeature.registerDevice(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
