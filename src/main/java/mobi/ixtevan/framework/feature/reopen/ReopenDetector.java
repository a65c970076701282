/*
 * Tells a listener when the app returns to the foreground. pendingReopen starts true, so the first
 * resume reports true. A stop sets both flags, so the next resume reports false. A pause clears
 * both flags, so the callback fires only when a stop happened after the last pause. Moving between
 * activities, such as pause A, resume B, stop A, therefore never fires.
 */
package mobi.ixtevan.framework.feature.reopen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ReopenDetector implements Application.ActivityLifecycleCallbacks {

    ReopenListener callback;

    private boolean pendingReopen = true;

    private boolean wasStopped = false;

    public ReopenDetector(ReopenListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (pendingReopen) {
            // wasStopped is true only after a stop, so the argument is true only for the first
            // resume.
            callback.onApplicationReopened(!wasStopped);
        }
        pendingReopen = false;
        wasStopped = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing here means a pause followed by a resume, with no stop between them, does not
        // count as a reopen.
        pendingReopen = false;
        wasStopped = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        pendingReopen = true;
        wasStopped = true;
    }

    /**
     * Not needed
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Not needed
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Not needed
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Not needed
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }
}
