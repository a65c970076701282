package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>This singleton holds the attached features and registered listeners, and dispatches Application and
 * Activity lifecycle information to them.</p>
 */
public final class LifecycleDispatcher implements CallbackRegistrar {
    private static LifecycleDispatcher instance;

    /**
     * Holds one registry per created activity, keyed by the Activity object, until its destroy
     * event is dispatched.
     */
    private HashMap<Activity, CallbackRegistry> activityCallbacks = new HashMap<>();
    /**
     * Listeners in these lists are only ever added, never removed.
     */
    private List<ActivityCallbacks> activityListeners = new ArrayList<>();
    private List<Marker> lifecycleListeners = new ArrayList<>();
    private List<Feature> componentListeners = new ArrayList<>();
    private List<FeatureModule> features = new ArrayList<>();
    /**
     * A duplicate id replaces the earlier entry here, while the features list keeps both.
     */
    private SparseArray<FeatureModule> featuresById = new SparseArray<>();

    // This is a private constructor, since objects of this type are only
    // singletons for the entire Application Context.
    private LifecycleDispatcher(Application dispatchingApp) {
    }

    @Override
    public void registerActivityCallbacks(ActivityCallbacks listener) {
        activityListeners.add(listener);
    }

    @Override
    public void registerComponentCallbacks(Feature listener) {
        componentListeners.add(listener);
    }

    /**
     * This method registers a new lifecycle listener.
     *
     * @param listener a new {@link Marker} object.
     */
    @Override
    public void registerLifecycleListener(Marker listener) {
        lifecycleListeners.add(listener);
    }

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
    public FeatureModule getFeature(int featureId) {
        return featuresById.get(featureId);
    }

    /**
     * Features are created in registration order, so during initialize a feature finds only the
     * features registered before it. Component listeners get onCreate only after every feature is
     * attached. Any exception here aborts startup as a RuntimeException.
     */
    protected final void initFeatures(Application forContext, BaseApplication.FeatureRegistry features) {
        try {
            ArrayList<BaseApplication.FeatureEntry> featuresToStart = features.entries;
            HashMap<BaseApplication.FeatureEntry, Integer> featureIds = features.entryIds;
            for (int i = 0; i < featuresToStart.size(); i++) {
                BaseApplication.FeatureEntry nextFeature = featuresToStart.get(i);
                // Unboxing cannot fail here, because addFeature always puts each entry into both
                // collections.
                int nextFeatureId = featureIds.get(nextFeature);
                createFeature(forContext, nextFeatureId, nextFeature);
            }

            for (int i = 0; i < componentListeners.size(); i++) {
                Feature listener = componentListeners.get(i);
                listener.onCreate(forContext);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void createFeature(Application sourceApp, int featureId, BaseApplication.FeatureEntry featureToStart) {
        try {
            // Needs an accessible no-argument constructor. If instantiation fails, startup aborts.
            FeatureModule feature = featureToStart.featureClass.newInstance();
            attachFeature(sourceApp, featureId, feature, featureToStart.arguments);
        } catch (InstantiationException ie) {
            throw new RuntimeException(ie);
        } catch (IllegalAccessException ia) {
            throw new RuntimeException(ia);
        }
    }

    public void attachFeature(Application sourceApp, int featureId, FeatureModule feature, Bundle initParameters) {
        // The feature is stored before initialize runs, so it can already be found by its own id
        // while initializing.
        features.add(feature);
        featuresById.put(featureId, feature);
        feature.initialize(initParameters, sourceApp, this);
    }

    /**
     * Forwarded from the ComponentCallbacks2 that BaseFramework registers on the application.
     */
    protected final void dispatchConfigurationChanged(Application context, Configuration newConfig) {
        for (int i = 0; i < componentListeners.size(); i++) {
            Feature listener = componentListeners.get(i);
            listener.onConfigurationChanged(context, newConfig);
        }
    }

    protected final void dispatchLowMemory(Application context) {
        for (int i = 0; i < componentListeners.size(); i++) {
            Feature listener = componentListeners.get(i);
            listener.onLowMemory(context);
        }
    }

    protected final void dispatchTrimMemory(Application context, int level) {
        for (int i = 0; i < componentListeners.size(); i++) {
            Feature listener = componentListeners.get(i);
            listener.onTrimMemory(context, level);
        }
    }

    /**
     * This method dispatches the <code>Activity.onCreate(Bundle)</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     * @param savedInstanceState the instance state Bundle that is passed to the activity's <code>onCreate()</code> method.
     */
    protected final void dispatchActivityCreate(Activity forActivity, Bundle savedInstanceState) {
        // Each create builds a new registry, so a repeated create for the same instance replaces
        // the earlier callbacks.
        CallbackRegistry listeners = new CallbackRegistry();
        // Features register first so their per-activity callbacks exist. Then global listeners are
        // notified, then those new callbacks.
        for (int i = 0; i < features.size(); i++) {
            FeatureModule feature = features.get(i);
            feature.registerCallbacks(listeners, forActivity, savedInstanceState);
        }
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);

            callbacks.onActivityCreated(forActivity, savedInstanceState);
        }

        // The registry is stored before its callbacks run, so events dispatched from inside them
        // can find it.
        activityCallbacks.put(forActivity, listeners);
        // size() is read on every pass, so callbacks added during dispatch also run.
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityCreated(forActivity, savedInstanceState);
        }
    }

    /**
     * This method dispatches the <code>Activity.onStart()</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     */
    protected final void dispatchActivityStart(Activity forActivity) {
        // The map is keyed by the Activity object, so a create dispatch must have happened for
        // this exact instance.
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityStarted(forActivity);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityStarted(forActivity);
        }
    }

    /**
     * This method dispatches the <code>Activity.onResume()</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     */
    protected final void dispatchActivityResume(Activity forActivity) {
        // Same precondition and listener order as dispatchActivityStart.
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityResumed(forActivity);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityResumed(forActivity);
        }
    }

    /**
     * This method dispatches the <code>Activity.onPause()</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     */
    protected final void dispatchActivityPause(Activity forActivity) {
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityPaused(forActivity);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityPaused(forActivity);
        }
    }

    /**
     * This method dispatches the <code>Activity.onStop()</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     */
    protected final void dispatchActivityStop(Activity forActivity) {
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityStopped(forActivity);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityStopped(forActivity);
        }
    }

    /**
     * This method dispatches the <code>Activity.onDestroy()</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     */
    protected final void dispatchActivityDestroy(Activity forActivity) {
        // The entry is removed before anyone is notified, so it is released even if a callback
        // throws.
        CallbackRegistry listeners = activityCallbacks.remove(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityDestroyed(forActivity);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityDestroyed(forActivity);
        }
    }

    /**
     * This method dispatches the <code>Activity.onRequestPermissionResult(int, String[], int[])</code> event to all registered listeners.
     *
     * @param forActivity the activity whose lifecycle event is being dispatched.
     * @param result the result that is passed to the activity's <code>onRequestPermissionsResult()</code> method.
     */
    protected final void dispatchRequestPermissionsResult(Activity forActivity, int requestCode, String[] permissions, int[] result) {
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            // Global listeners are not told which activity the result belongs to.
            callbacks.onRequestPermissionsResult(requestCode, permissions, result);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onRequestPermissionsResult(requestCode, permissions, result);
        }
    }

    /**
     * This method dispatches the <code>Activity.onActivityResult(int, int, Intent)</code> event to all registered listeners.
     *
     * @param forActivity   the activity whose lifecycle event is being dispatched.
     * @param requestCode   the request code that is passed to the activity's <code>onActivityResult()</code> method.
     * @param resultCode the result code that is passed to the activity's <code>onActivityResult()</code> method.
     * @param data       the result data that is passed to the activity's <code>onActivityResult()</code> method.
     */
    protected final void dispatchActivityResult(Activity forActivity, int requestCode, int resultCode, Intent data) {
        CallbackRegistry listeners = activityCallbacks.get(forActivity);
        for (int i = 0; i < activityListeners.size(); i++) {
            ActivityCallbacks callbacks = activityListeners.get(i);
            callbacks.onActivityResult(forActivity, requestCode, resultCode, data);
        }
        for (int i = 0; i < listeners.getCallbacks().size(); i++) {
            listeners.getCallbacks().get(i).onActivityResult(forActivity, requestCode, resultCode, data);
        }
    }

    /**
     * This method provides access to the singleton instance of the LifecycleDispatcher.
     *
     * @return the singleton LifecycleDispatcher for this application instance.
     */
    public static LifecycleDispatcher getInstance() {
        // Null until initInstance has run from the framework constructor.
        return instance;
    }

    /**
     * This method initializes the singleton instantiation of the LifecycleDispatcher object.
     *
     * @param source the application for which this dispatcher is being initialized.
     * @return the initialized dispatcher instance.
     */
    public static LifecycleDispatcher initInstance(Application source) {
        if (null == instance) {
            // Only the first call creates the instance. Later calls return it and ignore their
            // argument.
            instance = new LifecycleDispatcher(source);
        }
        return instance;
    }
}
