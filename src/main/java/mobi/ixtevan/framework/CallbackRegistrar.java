/*
 * Lets features register app-wide listeners with the dispatcher during initialize.
 */
package mobi.ixtevan.framework;

public interface CallbackRegistrar {
    void registerActivityCallbacks(ActivityCallbacks listener);

    void registerComponentCallbacks(Feature listener);

    void registerLifecycleListener(Marker listener);
}
