package mobi.ixtevan.framework;

public interface FrameworkListener {
    /**
     * This method is called while the framework starts up and is used to register the Feature
     * classes which should be attached to the Application.
     *
     * @param features the object which will be used to register Feature classes.
     */
    void registerFeatures(BaseApplication.FeatureRegistry features);

    /**
     * Fires only when the navigation feature enables reopen handling in BaseFramework.
     */
    default void onStateChanged(boolean inForeground) {}

    /**
     * Called last during framework construction, after features and migrations.
     */
    void onFrameworkReady();
}
