/*
 * Keeps the Application and the "handleApplicationReopening" argument, which defaults to false,
 * and registers itself for component callbacks. getHandleReopening exposes that flag to callers.
 * Every component and per-activity callback here is empty, so this class only holds the flag.
 */
package mobi.ixtevan.framework.feature.reopen;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FeatureModule;

/**
 * Feature that reads the handleApplicationReopening flag from its arguments
 * and registers itself for application callbacks.
 */

public class ReopenFeature implements Feature, FeatureModule {

    private Application application;
    private boolean handleReopening = false;

    @Override
    public void initialize(Bundle args, Application application,
                           CallbackRegistrar callbacks) {
        this.application = application;
        // args must be non-null, or this call throws.
        handleReopening = args.getBoolean("handleApplicationReopening", false);
        // Registers this object for application-level callbacks; all of them are currently empty.
        callbacks.registerComponentCallbacks(this);
    }

    public boolean getHandleReopening() {
        return handleReopening;
    }

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onTrimMemory(Application context, int level) {

    }

    @Override
    public void onConfigurationChanged(Application context, Configuration newConfig) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void registerCallbacks(CallbackRegistry registry, Activity activity,
                                  Bundle savedInstanceState) {

    }

}
