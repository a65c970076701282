/*
 * The contract for building and running one request: set the URL, type and parameters, then call
 * execute with the Response that receives the body. The strategy also owns the Request object that
 * records redirect targets.
 */
package mobi.ixtevan.net;

import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * How a RequestTask talks to the server: the URL, the type (1 from createRequest, 2 from
 * createAltRequest) and the parameters, and the exchange itself.
 */
public interface RequestStrategy<T> {
    /**
     * Callers pass null only.
     */
    enum CachePolicy {
    }

    void setUrl(String url);

    String getUrl();

    void setType(int type);

    void addParam(String name, Object value);

    /**
     * The request parameters without the header values, so the cache key stays the same before
     * and after prepareUrl.
     */
    Map<String, String> getParams();

    Request<T> getRequest();

    /**
     * Returns the response after handing it the reply, or null when no reply came.
     */
    Response<T> execute(RequestParams<T> requestParams, Response<T> response, AbstractHttpClient httpClient,
                        CachePolicy cachePolicy, CachePolicy fallbackPolicy);
}
