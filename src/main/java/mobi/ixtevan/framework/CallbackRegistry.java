package mobi.ixtevan.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A wrapper object which helps manage lifecycle callbacks for specific Activity  objects.</p>
 */
public final class CallbackRegistry {
    /**
     * Callbacks run in insertion order. getCallbacks returns this same list, and dispatch loops
     * read its size on every pass, so callbacks added mid-dispatch are still reached.
     */
    private List<ActivityCallbacks> callbacks = new ArrayList<>();

    /**
     * Instances are created by the framework when an Activity is dispatched for creation.
     */
    protected CallbackRegistry() {
    }

    /**
     * This method allows registration of listeners for activity callbacks at execution time.
     *
     * @param callback an implementation of the <code>ActivityCallbacks</code> interface which should receive callbacks
     * for the dispatching activity.
     */
    public final void addCallback(ActivityCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * @return the set of all activity callbacks which have been registered for this activity.
     */
    protected final List<ActivityCallbacks> getCallbacks() {
        return callbacks;
    }
}
