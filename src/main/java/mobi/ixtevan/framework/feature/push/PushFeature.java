/*
 * Sets up push notifications. A builder packs the push settings into a Bundle, and initialize
 * stores them in the PushFeature preferences and restores notification channels. When the
 * configured activity is created or resumed and Google Play services are available, registerToken
 * gets a Firebase token, saves it and calls registerDevice, which sends the registration request
 * and records the returned device id. The static methods, including showNotification, read their
 * settings from those preferences, so they use the values from the latest initialize. A separately
 * named FirebaseApp is used only when both a Firebase API key and an app id are configured.
 */
package mobi.ixtevan.framework.feature.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.framework.ActivityCallbacks;
import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.FeatureModule;
import mobi.ixtevan.framework.feature.push.registration.PushRegistration;
import mobi.ixtevan.framework.feature.push.registration.RegistrationResponseListener;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.net.CallbackRequestTask;
import mobi.ixtevan.net.RequestCallback;
import mobi.ixtevan.net.Response;

public class PushFeature implements ActivityCallbacks, FeatureModule {
    protected boolean devMode = false;
    /**
     * When true, onActivityCreated and onActivityResumed request a token for activityClass, and
     * PushService.onNewToken also checks it before re-registering.
     */
    protected boolean autoRegister = true;

    protected boolean useFooService = true;
    /**
     * Read by PushService.onNewToken: when true, a new token is registered only once a stored
     * device id for the base URL exists.
     */
    protected boolean requireGoogleServices = false;

    /**
     * The activity whose creation or resume starts token registration. It is compared by exact
     * class, so a subclass does not match.
     */
    protected Class<?> activityClass;

    /**
     * Set when a token request starts. onActivityResumed requests only while it is false, but
     * onActivityCreated requests on every creation regardless.
     */
    protected boolean tokenRequested = false;

    /**
     * Null until initFirebase runs. While it is null, registerToken uses the default Firebase
     * Instance ID instead of this app's.
     */
    private static FirebaseApp firebaseApp;

    /**
     * Collects push settings and turns them into the Bundle that initialize reads; each key
     * written by build is one that initialize or restoreChannels looks up.
     */
    public static class PushConfigBuilder {
        private final String pushId;
        private String pushUrl;
        private final String pushApp;
        private String appName;
        private final Class<?> activity;
        /**
         * The default handler class is stored by name, so PushService can load it by reflection.
         */
        private Class<?> pushHandler = BasePushHandler.class;
        private boolean devMode = false;
        private int smallIcon = 0;
        private int silhouetteIcon = 0;
        private boolean autoRegister = true;
        private boolean useFooService = true;
        private boolean requireDeviceId = true;
        private String firebaseApiKey;
        private String firebaseAppId;
        public NotificationChannel defaultChannel;
        private ArrayList<NotificationChannel> notificationChannels;
        public ArrayList<NotificationChannelGroup> notificationGroups;

        public PushConfigBuilder(String pushId, String pushApp, Class<?> activity) {
            this.pushId = pushId;
            this.pushApp = pushApp;
            this.activity = activity;
        }

        public PushConfigBuilder setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        public PushConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public PushConfigBuilder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public PushConfigBuilder setSilhouetteIcon(int silhouetteIcon) {
            this.silhouetteIcon = silhouetteIcon;
            return this;
        }

        public PushConfigBuilder setDevMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        public PushConfigBuilder setPushHandler(Class<? extends BasePushHandler> pushHandler) {
            this.pushHandler = pushHandler;
            return this;
        }

        public PushConfigBuilder setAutoRegister(boolean autoRegister) {
            this.autoRegister = autoRegister;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putString("pushid", this.pushId);
            // Without an explicit URL, one is formed from pushApp under a fixed host and path. It
            // is written back into pushUrl, so later builds reuse it.
            pushUrl = pushUrl != null ? pushUrl : "https://" + pushApp + ".push-host.example/push/";
            bundle.putString("pushurl", pushUrl);
            bundle.putString("pushapp", pushApp);
            bundle.putString("appname", appName);
            // The activity Class is stored as a Serializable, and initialize casts it back to
            // Class.
            bundle.putSerializable("activity", activity);
            bundle.putString("pushhandler", pushHandler.getName());
            bundle.putBoolean("devmode", devMode);
            bundle.putBoolean("autoregister", autoRegister);
            bundle.putBoolean("usefooservice", useFooService);
            bundle.putInt("appsmallicon", smallIcon);
            bundle.putInt("silhouetteicon", silhouetteIcon);
            bundle.putBoolean("requiredeviceid", requireDeviceId);
            bundle.putString("pushfirebaseapikey", firebaseApiKey);
            bundle.putString("pushfirebaseappid", firebaseAppId);
            // Channel entries are written only on Android O or later and only when set, so
            // restoreChannels finds a key exactly when there is something to create.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (defaultChannel != null) {
                    bundle.putParcelable("default_notification", defaultChannel);
                }
                if (notificationChannels != null) {
                    bundle.putParcelableArrayList("notification_channels", notificationChannels);
                }
                if (notificationGroups != null) {
                    bundle.putParcelableArrayList("notification_groups", notificationGroups);
                }
            }

            return bundle;
        }
    }

    @Override
    public void initialize(Bundle data, Application application, CallbackRegistrar registrar) {
        // commit writes synchronously, so PushService and the static helpers that read these prefs
        // see the values once initialize returns. The devmode and autoregister flags are not
        // stored here and live only in this instance.
        Prefs.getPreferences(PushFeature.class).edit()
                .putString("pushid", data.getString("pushid"))
                .putString("pushurl", data.getString("pushurl"))
                .putString("pushapp", data.getString("pushapp"))
                .putInt("appsmallicon", data.getInt("appsmallicon"))
                .putInt("silhouetteicon", data.getInt("silhouetteicon"))
                .putString("pushhandler", data.getString("pushhandler"))
                .putString("appname", data.getString("appname"))
                .putBoolean("usefooservice", data.getBoolean("usefooservice"))
                .putBoolean("requiredeviceid", data.getBoolean("requiredeviceid"))
                .putString("pushfirebaseappid", data.getString("pushfirebaseappid"))
                .putString("pushfirebaseapikey", data.getString("pushfirebaseapikey"))
                .commit();
        activityClass = (Class<?>)data.getSerializable("activity");
        devMode = data.getBoolean("devmode");
        autoRegister = data.getBoolean("autoregister");
        useFooService = data.getBoolean("usefooservice");

        // The manager is created on every Android version, but channels are restored only on O or
        // later.
        NotificationChannelManager.create(application);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelManager.getInstance().restoreChannels(data);
        }

        // Firebase gets its own named app only when both the app id and the API key are non-empty;
        // otherwise registerToken falls back to the default Firebase instance.
        if (data.getString("pushfirebaseappid") != null && !data.getString("pushfirebaseappid").isEmpty()
                && data.getString("pushfirebaseapikey") != null && !data.getString("pushfirebaseapikey").isEmpty()) {
            initFirebase(application.getApplicationContext(), data.getString("pushfirebaseapikey"),
                    data.getString("pushfirebaseappid"));
        }
        registrar.registerActivityCallbacks(this);
    }

    private void initFirebase(Context context, String pushfirebaseapikey, String pushfirebaseappid) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApiKey(pushfirebaseapikey)
                .setApplicationId(pushfirebaseappid)
                .build();
        firebaseApp = FirebaseApp.initializeApp(context, options, "FooPush");
    }

    public static FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }

    /**
     * Fetches the token asynchronously. The listener acts only on a successful, non-null result,
     * and a failure is dropped without a retry.
     */
    public static void registerToken(final Activity activity) {
        FirebaseInstanceId firebaseInstanceId;
        if (getFirebaseApp() != null) {
            firebaseInstanceId = FirebaseInstanceId.getInstance(getFirebaseApp());
        } else {
            firebaseInstanceId = FirebaseInstanceId.getInstance();
        }
        firebaseInstanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> pIdResult) {
                if (pIdResult.isSuccessful() && pIdResult.getResult() != null) {
                    String token = pIdResult.getResult().getToken();
                    // Stored under "token", the key PushService.onNewToken compares each new token
                    // against before deciding whether to re-register.
                    Prefs.getPreferences(PushFeature.class).edit().putString("token", token).commit();
                    PushFeature.registerDevice(activity);
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Requests a token each time activityClass is created, provided autoRegister is on and
        // Play services are available.
        if (autoRegister) {
            if (activity.getClass().equals(activityClass)) {
                if (checkPlayServices(activity)) {
                    tokenRequested = true;
                    registerToken(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (autoRegister) {
            if (activity.getClass().equals(activityClass)) {
                // Covers the case where no request has started yet; for example, if Play services
                // were missing at creation, the flag stayed false and this retries on resume.
                if (!tokenRequested) {
                    if (checkPlayServices(activity)) {
                        tokenRequested = true;
                        registerToken(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void registerCallbacks(CallbackRegistry callbackRegistry, Activity activity, Bundle savedInstance) {

    }

    /**
     * Returns true only when Play services report success. Otherwise it shows the platform error
     * dialog if the error is user-recoverable and returns false, so the caller skips the token
     * request.
     */
    private boolean checkPlayServices(Activity activity) {
        int mGoogleAPIAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // 0 means Play services are available
        if (mGoogleAPIAvailability != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(mGoogleAPIAvailability)) {
                GooglePlayServicesUtil.getErrorDialog(mGoogleAPIAvailability, activity, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Committed synchronously, so isActive reads the new value at once.
     */
    public static void setActive(boolean active) {
        Prefs.getPreferences(PushFeature.class).edit().putBoolean("active", active).commit();
    }

    /**
     * An "active" flag that was never set reads as true.
     */
    public static boolean isActive() {
        return Prefs.getPreferences(PushFeature.class).getBoolean("active", true);
    }

    public static void registerDevice(final Context context) {
        // The whole registration is skipped when "usefooservice" is false; a missing pref counts
        // as true.
        if (Prefs.getPreferences(PushFeature.class).getBoolean("usefooservice", true)) {
            ApiRequestTask request = PushRegistration.createRequest(context);
            request.setListener(new RequestCallback<String>() {
                @Override
                public void onStart(CallbackRequestTask<String> requestTask) {

                }

                @Override
                public void onPrepare(CallbackRequestTask<String> requestTask) {

                }

                @Override
                public void onUpdate(CallbackRequestTask<String> requestTask, Response<String> response, boolean isCache) {
                    // The response is cast to RegistrationResponseListener. On success it commits
                    // the device id, the current time in milliseconds under "last" and
                    // registered=true, which lets PushService.onNewToken skip re-registering an
                    // unchanged token.
                    RegistrationResponseListener listener = (RegistrationResponseListener)response;
                    if (listener.isSuccess()) {
                        Prefs.getPreferences(PushFeature.class).edit()
                                .putString("deviceid", listener.getDeviceId())
                                .putLong("last", System.currentTimeMillis())
                                .putBoolean("registered", true)
                                .commit();
                    }
                }

                @Override
                public RequestCallback<String> onCacheHit(boolean isValid) {
                    return this;
                }

                @Override
                public void onSuccess(CallbackRequestTask<String> requestTask, Response<String> response) {

                }

                @Override
                public void onFailure(CallbackRequestTask<String> requestTask) {

                }
            });
            request.dispatch();
        }
    }

    /**
     * Same as the extras overload with no extras.
     */
    @Deprecated
    public static void showNotification(String message, boolean lightsOn, Context context, Class<? extends Activity> clazz) {
        showNotification(message, lightsOn, context, clazz, null);
    }

    /**
     * Keeps the parent back stack by passing noStack as false.
     */
    public static void showNotification(String message, boolean lightsOn, Context context, Class<? extends Activity> clazz, Bundle extras) {
        showNotification(message, lightsOn, context, clazz, extras, false);
    }

    public static void showNotification(String message, boolean lightsOn, Context context, Class<? extends Activity> clazz, Bundle extras, boolean noStack) {
        // Create builder
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                Prefs.getPreferences(PushFeature.class).getInt("appsmallicon", 0));
        // Every notification posts to DEFAULT_CHANNEL_ID. With lightsOn false the defaults keep
        // lights and vibration but drop sound, and the title is the stored app name or "Framework"
        // when none is stored.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannelManager.DEFAULT_CHANNEL_ID)
                .setDefaults(lightsOn ? Notification.DEFAULT_ALL : (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE))
                .setLargeIcon(largeIcon)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(Prefs.getPreferences(PushFeature.class).getString("appname", "Framework"))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message));

        Intent oIntent = new Intent(context, clazz);
        if (extras != null) {
            oIntent.putExtra(BasePushHandler.KEY_PUSH_EXTRAS, extras);
        }
        PendingIntent oPending;
        // Casting the millisecond clock to int keeps its low 32 bits, so 4294967297 becomes 1. The
        // same int also serves as the notification id, so notifications posted at different
        // milliseconds do not replace each other.
        int notificationId = (int) System.currentTimeMillis();
        // By default the pending intent carries clazz's back stack. With noStack it opens only
        // that activity, once. The notification's id is the request code, so each notification
        // keeps its own extras.
        if (!noStack) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(clazz);
            stackBuilder.addNextIntent(oIntent);
            // FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent that has the
            // same request code.
            oPending = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            oPending = PendingIntent.getActivities(context, notificationId, new Intent[]{oIntent}, PendingIntent.FLAG_ONE_SHOT);
        }

        // Pending intent
        mBuilder.setContentIntent(oPending);


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    @Deprecated
    private static int getSmallIcon() {
        // Lollipop and later get the silhouette icon and earlier versions the app icon. Both come
        // from prefs and are 0 when unset.
        boolean useSilhouette = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useSilhouette ? Prefs.getPreferences(PushFeature.class).getInt("silhouetteicon", 0) : Prefs.getPreferences(PushFeature.class).getInt("appsmallicon", 0);
    }
}
