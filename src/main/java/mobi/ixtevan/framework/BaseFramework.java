/*
 * Builds the framework inside its constructor. It initializes preferences, takes the dispatcher
 * singleton, collects feature registrations from the subclass and resolves the log name. It then
 * attaches the features, runs stored URL migrations, wires reopen detection and the memory and
 * configuration callbacks, and finally calls onFrameworkReady. Application-level callbacks reach
 * features only through the dispatcher, which passes them to the Feature listeners registered
 * during initialization.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.framework.feature.reopen.ReopenDetector;
import mobi.ixtevan.framework.feature.reopen.ReopenFeature;
import mobi.ixtevan.migration.MigrationHelper;
import mobi.ixtevan.json.SafeJsonObject;

public abstract class BaseFramework extends ContextWrapper implements FrameworkListener {

  public LifecycleDispatcher dispatcher;
  public static String appName;

  Application application;

  public BaseFramework(Context context) {
    super(context);
    application = (Application)context.getApplicationContext();

    Prefs.init(this);

    dispatcher = LifecycleDispatcher.initInstance(application);

    BaseApplication.FeatureRegistry features = new BaseApplication.FeatureRegistry();
    // Registrations are only collected here; no feature object exists until initFeatures runs.
    registerFeatures(features);

    // appName is static, so it is resolved once per process, and a non-empty override takes
    // precedence over the label resource.
    if (TextUtils.isEmpty(appName)) {
      if (!TextUtils.isEmpty(BaseApplication.appNameOverride)) {
        appName = BaseApplication.appNameOverride;
      } else {
        appName = getString(getApplicationInfo().labelRes);
      }
    }

    // Must run before the lookup below, because getFeature returns null for any feature not yet
    // attached.
    dispatcher.initFeatures(application, features);

    runMigrations();

    // Reopen detection is only registered when the navigation feature asks for it.
    ReopenFeature feature = (ReopenFeature)Features.getFeature(Resources.ViewIds.feature_navigation);
    if (null != feature && feature.getHandleReopening()) {
      application.registerActivityLifecycleCallbacks(new ReopenDetector(this::onStateChanged));
    }

    application.registerComponentCallbacks(new ComponentCallbacks2() {
      @Override
      public void onTrimMemory(int level) {
        dispatcher.dispatchTrimMemory(application, level);
      }

      @Override
      public void onConfigurationChanged(Configuration newConfig) {
        dispatcher.dispatchConfigurationChanged(application, newConfig);
      }

      @Override
      public void onLowMemory() {
        dispatcher.dispatchLowMemory(application);
      }
    });

    onFrameworkReady();
  }

  /**
   * Applies consecutive numbered entries, starting at the stored version (default 1), until a
   * number has no entry. For example, stored 1 with entries "1" and "2" migrates both and leaves 3
   * stored. The version advances even when an entry is not an object or its URLs are malformed.
   */
  public void runMigrations() {
    SafeJsonObject migrations = MigrationHelper.loadMigrations(this, "migrations.json");
    if (null != migrations) {
      int migrationVersion = Prefs.getPreferences(BaseApplication.class).getInt("mobi.ixtevan.migrationversion", 1);

      while (migrations.has(String.valueOf(migrationVersion))) {
        SafeJsonObject versionMigrations = migrations.optNestedObject(String.valueOf(migrationVersion));
        if (null != versionMigrations) {
          String oldUrl = versionMigrations.optString("url_from");
          String newUrl = versionMigrations.optString("url_to");
          try {
            MigrationHelper.migrateUrl(new URL(oldUrl), new URL(newUrl));
          } catch (MalformedURLException mue) {
            mue.printStackTrace();
          }
        }

        // commit writes synchronously, so each step is persisted before the next one runs.
        Prefs.getPreferences(BaseApplication.class).edit().putInt("mobi.ixtevan.migrationversion", ++migrationVersion).commit();
      }
    }
  }

  @Override
  public void onFrameworkReady() {
  }

  @Override
  public void onStateChanged(boolean inForeground) {}
}
