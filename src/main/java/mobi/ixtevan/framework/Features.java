package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This object is used statically to allow all {@link FeatureModule} objects to access common lifecycle methods
 * and perform necessary functions using a consistent interface.
 */
public final class Features {

    /**
     * This method can be used to obtain the instance of a {@link FeatureModule}, which is of a known type, from the
     * framework. For this to work, the FeatureModule must have been registered with the framework's {@link BaseApplication.FeatureRegistry}
     * in {@link BaseApplication#registerFeatures(BaseApplication.FeatureRegistry)} using an ID which identifies the FeatureModule's extended
     * type which is unique within the application.
     *
     * @param featureId the ID assigned to the {@link FeatureModule} class's interface which uniquely identifies that
     *                  feature in the framework.
     * @return the {@link FeatureModule} object which was started by the framework, or <code>null</code> if that
     * {@link FeatureModule} was either <b>not</b> started by the framework or has not yet been started.
     */
    public static FeatureModule getFeature(int featureId) {
        // Works only after the framework constructor has run initInstance. Until a feature is
        // attached, its id returns null, including while earlier features are still initializing.
        return LifecycleDispatcher.getInstance().getFeature(featureId);
    }

    /**
     * <p>This is a static interface class which holds methods which dispatch all Activity lifecycle information to registered
     * listeners.</p>
     *
     * <p>To receive callbacks from this class, a Feature class should register an object which implements the {@link ActivityCallbacks} interface
     * with {@link CallbackRegistrar#registerActivityCallbacks(ActivityCallbacks)} or {@link CallbackRegistry#addCallback(ActivityCallbacks)}.</p>
     */
    public static final class ActivityLifecycle {

        /**
         * This method dispatches the <code>Activity.onCreate(Bundle)</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         * @param savedInstanceState the instance state Bundle that is passed to the activity's <code>onCreate()</code> method.
         */
        public static void dispatchActivityCreate(Activity forActivity, Bundle savedInstanceState) {
            // Must run before any other event for this activity, because it builds the activity's
            // CallbackRegistry that every later event looks up.
            LifecycleDispatcher.getInstance().dispatchActivityCreate(forActivity, savedInstanceState);
        }

        /**
         * This method dispatches the <code>Activity.onResume()</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         */
        public static void dispatchActivityResume(Activity forActivity) {
            // Like every activity event, this reaches global listeners first, then the callbacks
            // features registered for this activity.
            LifecycleDispatcher.getInstance().dispatchActivityResume(forActivity);
        }

        /**
         * This method dispatches the <code>Activity.onPause()</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         */
        public static void dispatchActivityPause(Activity forActivity) {
            // Requires a prior create dispatch for this same Activity instance.
            LifecycleDispatcher.getInstance().dispatchActivityPause(forActivity);
        }

        /**
         * This method dispatches the <code>Activity.onStart()</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         */
        public static void dispatchActivityStart(Activity forActivity) {
            // Requires a prior create dispatch for this same Activity instance.
            LifecycleDispatcher.getInstance().dispatchActivityStart(forActivity);
        }

        /**
         * This method dispatches the <code>Activity.onStop()</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         */
        public static void dispatchActivityStop(Activity forActivity) {
            // Requires a prior create dispatch for this same Activity instance.
            LifecycleDispatcher.getInstance().dispatchActivityStop(forActivity);
        }

        /**
         * This method dispatches the <code>Activity.onDestroy()</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         */
        public static void dispatchActivityDestroy(Activity forActivity) {
            // This drops the activity's registry, so no further events may be dispatched for the
            // same instance afterwards.
            LifecycleDispatcher.getInstance().dispatchActivityDestroy(forActivity);
        }

        /**
         * This method dispatches the <code>Activity.onRequestPermissionResult(int, String[], int[])</code> event to all registered listeners.
         *
         * @param forActivity the activity whose lifecycle event is being dispatched.
         * @param result the result that is passed to the activity's <code>onRequestPermissionsResult()</code> method.
         */
        public static void dispatchRequestPermissionsResult(Activity forActivity, int requestCode, String[] permissions, int[] result) {
            // Global listeners receive only the request code, permissions and results, not the
            // activity itself.
            LifecycleDispatcher.getInstance().dispatchRequestPermissionsResult(forActivity, requestCode, permissions, result);
        }

        /**
         * This method dispatches the <code>Activity.onActivityResult(int, int, Intent)</code> event to all registered listeners.
         *
         * @param forActivity   the activity whose lifecycle event is being dispatched.
         * @param requestCode   the request code that is passed to the activity's <code>onActivityResult()</code> method.
         * @param resultCode the result code that is passed to the activity's <code>onActivityResult()</code> method.
         * @param data       the result data that is passed to the activity's <code>onActivityResult()</code> method.
         */
        public static void dispatchActivityResult(Activity forActivity, int requestCode, int resultCode, Intent data) {
            // Requires a prior create dispatch for this same Activity instance.
            LifecycleDispatcher.getInstance().dispatchActivityResult(forActivity, requestCode, resultCode, data);
        }
    }
}
