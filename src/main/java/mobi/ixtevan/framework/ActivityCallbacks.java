/*
 * Callbacks for each activity lifecycle step, plus activity results and permission results.
 * Implementers must supply every method, since none has a default, and the permission callback
 * carries no activity.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A per-activity lifecycle listener, dispatched by LifecycleDispatcher.
 */
public interface ActivityCallbacks {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
