package mobi.ixtevan.framework.feature.reopen;

/**
 * Receives reports from ReopenDetector, which passes true only for the first resume.
 */
public interface ReopenListener {

    /**
     * Called on the first resume after creation and on the first resume after an activity was stopped.
     * @param firstResume : true on the first resume after creation, false when resuming after an
     *                    activity was stopped.
     */
    void onApplicationReopened(boolean firstResume);

}
