/*
 * Runs a request strategy on an AsyncTask worker, guarded by a process-wide read/write lock.
 * configure stores the strategy, parameters, response handler, client and cache policies, then
 * starts the task at once. doInBackground calls performRequest, which lets the subclass's
 * prepareUrl add parameters before the strategy executes.
 */
package mobi.ixtevan.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class RequestTask<T extends Serializable> extends AsyncTask {
    /**
     * Static and shared by all tasks. Exclusive tasks take the write lock and run alone, while
     * others share the read lock and may overlap. lockDisabled skips both.
     */
    private final static ReentrantReadWriteLock sLock = new ReentrantReadWriteLock();
    protected boolean exclusive = false;
    protected boolean lockDisabled = false;
    private RequestStrategy<T> strategy;
    private RequestParams<T> requestParams;
    private Response<T> responseHandler;
    private AbstractHttpClient httpClient;
    private RequestStrategy.CachePolicy cachePolicy;
    private RequestStrategy.CachePolicy fallbackPolicy;

    public RequestTask() {
        // Gives subclass constructors a strategy to add parameters to before configure replaces
        // it.
        this.strategy = new DefaultRequestStrategy<T>();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because executeAsync passes its NameValuePair[] as the varargs array
        // itself.
        return performRequest((NameValuePair[]) params);
    }

    public abstract void prepareUrl(URL url);

    public RequestStrategy<T> getStrategy() {
        return strategy;
    }

    /**
     * What was sent, never null, so a failure can read its redirect URL.
     */
    public Request<T> getRequest() {
        return strategy.getRequest();
    }

    protected Response<T> performRequest(NameValuePair... params) {
        if (!lockDisabled) {
            if (exclusive)
                sLock.writeLock().lock();
            else
                sLock.readLock().lock();
        }
        try {
            URL url = new URL(strategy.getUrl());
            prepareUrl(url);
            // The lock is held across prepareUrl and execution and is released in finally,
            // including when either throws.
            return strategy.execute(requestParams, responseHandler, httpClient, cachePolicy, fallbackPolicy);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (!lockDisabled) {
                if (exclusive)
                    sLock.writeLock().unlock();
                else
                    sLock.readLock().unlock();
            }
        }
    }

    @SuppressLint("NewApi")
    public void executeAsync(NameValuePair... params) {
        // Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on, the thread
        // pool executor avoids the serial default executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            execute(params);
        else
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void configure(final RequestStrategy<T> strategy,
                          final RequestParams<T> requestParams,
                          final Response<T> responseHandler,
                          AbstractHttpClient httpClient,
                          RequestStrategy.CachePolicy cachePolicy,
                          RequestStrategy.CachePolicy fallbackPolicy) {
        this.strategy = strategy;
        this.requestParams = requestParams;
        this.responseHandler = responseHandler;
        this.httpClient = httpClient;
        this.cachePolicy = cachePolicy;
        this.fallbackPolicy = fallbackPolicy;
        // An AsyncTask can execute only once, so calling configure a second time on the same task
        // throws IllegalStateException.
        executeAsync();
    }
}
