/*
 * Adds a callback and an optional response cache on top of RequestTask. When cacheEnabled,
 * onPreExecute delivers a stored copy before the request starts. deliverResult then stores each
 * successful result under the same key and tells the callback whether the data changed. The key is
 * the URL followed by the hash of the parameter string.
 */
package mobi.ixtevan.net;

import java.io.Serializable;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.StringFileStorage;

public abstract class CallbackRequestTask<T extends Serializable> extends RequestTask {
    private RequestCallback<T> callback;
    public Response<T> response;
    protected boolean cacheEnabled = false;
    protected boolean showCached = true;

    public final CallbackRequestTask<T> setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    protected RequestCallback<T> getCallback() {
        return callback;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (cacheEnabled) {
            // With URL text U and a parameter string hashing to -42, the key is "U-42".
            String cacheKey = getStrategy().getUrl() + getStrategy().getParams().toString().hashCode();
            String data = Prefs.getInstance().getString(cacheKey, StringFileStorage.create());
            if (data != null) {
                try {
                    response.setData(data);
                    if (showCached)
                        callback.onCacheHit(true);
                    // A cached success reaches the callback before onStart. Any exception while
                    // applying or reporting it is only printed.
                    callback.onSuccess(this, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (callback != null) {
            callback.onStart(this);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // The raw AsyncTask result is cast back. A null from performRequest, such as a malformed
        // URL, ends in onFailure.
        deliverResult((Response) o);
    }

    protected final void deliverResult(Response<T> result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result == null) {
                callback.onFailure(this);
            } else {
                boolean changed = true;
                if (cacheEnabled && result.isSuccess()) {
                    String cacheKey = getStrategy().getUrl() + getStrategy().getParams().toString().hashCode();
                    String oldData = Prefs.getInstance().getString(cacheKey, StringFileStorage.create());
                    // changed is false only when the stored copy exists and its hash equals the
                    // new data's hash.
                    if (oldData != null && oldData.hashCode() == result.getData().hashCode()) {
                        changed = false;
                    }
                    // Every successful result overwrites the stored copy, whether or not it
                    // changed.
                    Prefs.getInstance().put(cacheKey, result.getData());
                }
                callback.onUpdate(this, result, changed);
            }
        }
    }
}
