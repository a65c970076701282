/*
 * Collects the parameters for one HTTP request and performs the exchange with an Apache HTTP
 * client. addParam sorts values into headers and form fields. execute posts them to url, and stops
 * at a redirect by storing its target in the Request; otherwise it reads the body and hands it to
 * the Response. The maps persist between calls, so parameters added once are sent on every
 * execute.
 */
package mobi.ixtevan.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Parameters named "x-..." (any case) go as HTTP headers, the others as request parameters; null
 * values are left out. Both types send a UTF-8 form POST: type 2 (createAltRequest) carries the
 * catalogue reads and the whole crash report, which needs a body. Redirects are not followed.
 */
public class DefaultRequestStrategy<T> implements RequestStrategy<T> {
    /**
     * Insertion order is kept, so form fields go out in the order added. Adding a name again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Request<T> request = new Request<>();
    private String url;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void addParam(String name, Object value) {
        // A null value is dropped rather than sent as the text null.
        if (value == null)
            return;
        // For example, X-Token with 5 becomes the header X-Token: 5, while page with 2 becomes the
        // form field page=2. String.valueOf turns any object into text.
        if (name.toLowerCase(Locale.US).startsWith("x-"))
            headers.put(name, String.valueOf(value));
        else
            params.put(name, String.valueOf(value));
    }

    @Override
    public Map<String, String> getParams() {
        // The live map, not a copy; header values never appear in it.
        return params;
    }

    @Override
    public Request<T> getRequest() {
        return request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Response<T> execute(RequestParams<T> requestParams, Response<T> response, AbstractHttpClient httpClient,
                               CachePolicy cachePolicy, CachePolicy fallbackPolicy) {
        String body;
        try {
            List<NameValuePair> pairs = new ArrayList<>();
            for (Map.Entry<String, String> param : params.entrySet())
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            HttpPost httpRequest = new HttpPost(url);
            httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            // Redirects are turned off for this request, so a 3xx reply reaches the check below.
            HttpClientParams.setRedirecting(httpRequest.getParams(), false);
            for (Map.Entry<String, String> header : headers.entrySet())
                httpRequest.addHeader(header.getKey(), header.getValue());

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int status = httpResponse.getStatusLine().getStatusCode();
            Header location = httpResponse.getFirstHeader("Location");
            // A 3xx reply without a Location header falls through, and its body is read like any
            // other reply.
            if (status >= 300 && status < 400 && location != null) {
                // Sent elsewhere, such as a network's sign-in page: no reply, and the failure opens it.
                request.redirectUrl = location.getValue();
                return null;
            }
            // A reply without an entity yields an empty body.
            body = httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        } catch (IOException e) {
            // No reply: the task reports a failure.
            e.printStackTrace();
            return null;
        }

        // A cancelled response is given nothing, yet the method still returns it rather than null.
        if (!response.isCancelled()) {
            Reply<T> reply = new Reply<>();
            // The body is always a String and the cast is unchecked, so T must be String or
            // reading reply.body as T throws ClassCastException.
            reply.body = (T) body;
            try {
                response.onRawResponse(reply.body);
                response.onResponse(request, reply);
            } catch (Exception e) {
                // A reply that does not parse goes back as it stands and does not count as a success.
                e.printStackTrace();
            }
        }
        return response;
    }
}
