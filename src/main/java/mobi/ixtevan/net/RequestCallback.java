package mobi.ixtevan.net;

import java.io.Serializable;

/**
 * Receives a request task's events: start, cached data, success, offline preparation, failure, and
 * the final result with a flag telling whether it differs from the cached copy.
 */
public interface RequestCallback<T extends Serializable> {
    public void onStart(CallbackRequestTask<T> task);

    public RequestCallback<T> onCacheHit(boolean value);

    void onSuccess(CallbackRequestTask<T> task, Response<T> data);

    public void onPrepare(CallbackRequestTask<String> task);

    public void onFailure(CallbackRequestTask<T> task);

    public void onUpdate(CallbackRequestTask<T> task, Response<T> data, boolean changed);
}
