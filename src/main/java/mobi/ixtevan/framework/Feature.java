/*
 * Application-wide lifecycle hooks. Every method defaults to doing nothing, so an implementation
 * overrides only the events it needs.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Application-level component callbacks, dispatched by LifecycleDispatcher.
 */
public interface Feature {
    default void onCreate(Application application) {}

    default void onLowMemory(Application application) {}

    default void onTerminate(Application application) {}

    default void onConfigurationChanged(Application application, Configuration newConfig) {}

    default void onTrimMemory(Application application, int level) {}
}
