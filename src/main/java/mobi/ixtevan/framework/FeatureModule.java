package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * initialize runs once per feature, in registration order, while the framework is constructed.
 * registerCallbacks runs on every activity creation, and callbacks added there receive that same
 * onActivityCreated.
 */
public interface FeatureModule {

    /**
     * This method is called during Application startup, when the Feature is attached to the framework.
     *
     * @param initParameters parameters which are passed in to the feature during initialization.
     * @param dispatchApp the instance of the Application object to which this Feature is attached.
     * @param registrar the object which is used to register listeners to receive callbacks
     *                 from the main Application.
     */
    void initialize(Bundle initParameters, Application dispatchApp, CallbackRegistrar registrar);

    /**
     * Implementations of this method allow the feature to register for activity callbacks, which allow the feature to take part in
     * the lifecycle of each individual Activity which is dispatched for creation.
     *
     * @param listeners the object which holds all activity listeners registered for the dispatching activity.
     * @param dispatchActivity the Activity which is being dispatched for creation.
     * @param savedInstanceState the instance state that is passed to the Activity when it is created.
     */
    void registerCallbacks(CallbackRegistry listeners, Activity dispatchActivity, Bundle savedInstanceState);
}
