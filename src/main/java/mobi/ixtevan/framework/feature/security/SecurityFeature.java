/*
 * Sets up optional keystore and fingerprint helpers from a configuration Bundle and remembers
 * whether a secure session was requested. initialize reads flags from the bundle and starts each
 * helper only when its flag is true. It then keeps the Application and registers itself for
 * component callbacks, whose handlers here do nothing.
 */
package mobi.ixtevan.framework.feature.security;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import mobi.ixtevan.keystore.KeystoreHelper;
import mobi.ixtevan.fingerprint.FingerprintHelper;
import mobi.ixtevan.framework.CallbackRegistrar;
import mobi.ixtevan.framework.CallbackRegistry;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FeatureModule;

public class SecurityFeature implements Feature, FeatureModule {

    private Application application;

    /**
     * Read from "secureSession" in initialize and false when that key is missing.
     */
    private boolean secureSession = false;

    @Override
    public void initialize(Bundle data, Application application, CallbackRegistrar registrar) {
        // Each helper starts only when its flag is true; a missing flag counts as false, so by
        // default neither helper runs.
        if (data.getBoolean("initialize_keystore_helper", false)) {
            KeystoreHelper.initialize(data.getString("company_name"), data.getString("organization"), data.getString("country"), data.getBoolean("keystoreUserAuthenticationRequired"));
        }
        if (data.getBoolean("initialize_fingerprint_helper", false)) {
            FingerprintHelper.initialize(data.getString("fingerprint_key_name"), data.getBoolean("fingerprintUserAuthenticationRequired"));
        }

        // Null until initialize runs, and that is the value getApplication returns before then.
        this.application = application;

        secureSession = data.getBoolean("secureSession", false);

        // Registered only after the fields are set, so any callback sees the stored application
        // and session flag.
        registrar.registerComponentCallbacks(this);
    }

    /**
     * Returns true if secure session enabled
     */
    public boolean isSecureSession() {
        return secureSession;
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void registerCallbacks(CallbackRegistry callbackRegistry, Activity activity, Bundle savedInstance) {

    }
}
