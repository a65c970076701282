package mobi.ixtevan.framework;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This abstract base implementation of the <code>Application</code> object is used to set up the Framework's
 * singletons.
 */
public abstract class BaseApplication extends Application implements FrameworkListener {
  /**
   * Static, so it gates AppLog output for the whole process.
   */
  public static boolean debugEnabled;

  @Deprecated public static String appNameOverride;

  public BaseFramework frameworkDelegate;
  @Override
  public void onCreate() {
    super.onCreate();

    // Feature registration, initialization and onFrameworkReady all happen inside this constructor
    // call, so they finish before onCreate returns.
    frameworkDelegate = new BaseFramework(this.getApplicationContext()) {
      @Override
      public void registerFeatures(FeatureRegistry features) {
        BaseApplication.this.registerFeatures(features);
      }

      @Override
      public void onStateChanged(boolean inForeground) {
        // The framework's own handling runs first, then the application's.
        super.onStateChanged(inForeground);
        BaseApplication.this.onStateChanged(inForeground);
      }

      @Override
      public void onFrameworkReady() {
        super.onFrameworkReady();
        BaseApplication.this.onFrameworkReady();
      }
    };
  }

  /**
   * This object is used as a callback to the framework to register features which should be attached as part of the
   * initialization processes of the main Application object. A FeatureRegistry registers Feature classes as well as
   * any initialization parameter Bundles. These are used later to instantiate the actual Feature objects.
   */
  public static final class FeatureRegistry {
    /**
     * entries fixes the order in which features are created and dispatched to. entryIds maps
     * entries by identity, because FeatureEntry does not override equals.
     */
    protected ArrayList<FeatureEntry> entries = new ArrayList<>();
    protected HashMap<FeatureEntry, Integer> entryIds = new HashMap<>();

    /**
     * If a featureId repeats, getFeature returns the later feature, though both are created.
     */
    public void addFeature(int featureId, Class<? extends FeatureModule> featureClass, Bundle initParameters) {
      FeatureEntry entry = new FeatureEntry(featureClass, initParameters);
      entries.add(entry);
      entryIds.put(entry, featureId);
    }
  }

  /**
   * This static holder class contains a single FeatureModule configuration, or entry.
   */
  public final static class FeatureEntry {
    public Class<? extends FeatureModule> featureClass;
    public Bundle arguments;

    public FeatureEntry(Class<? extends FeatureModule> featureClass, Bundle args) {
      this.featureClass = featureClass;
      this.arguments = args;
    }
  }
}
