/*
 * Callbacks and state that a response model exposes to the request code. Only the raw-body, parse
 * and success methods are required; the defaults mean no cancel, no tag and no cached data.
 */
package mobi.ixtevan.net;

/**
 * Receives the outcome of a request: the strategy hands it the raw body, then the request and the
 * reply, unless it is cancelled. setData and getData carry the raw body through the task's cache.
 */
public interface Response<T> {
    void onRawResponse(T raw);

    void onResponse(Request<T> request, Reply<T> reply) throws Exception;

    default boolean isCancelled() {
        return false;
    }

    default String getTag() {
        return null;
    }

    boolean isSuccess();

    default void setData(String data) throws Exception {
    }

    default T getData() {
        return null;
    }
}
