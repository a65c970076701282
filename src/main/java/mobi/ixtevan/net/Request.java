/*
 * Records details of a sent request; only the net package sets redirectUrl.
 */
package mobi.ixtevan.net;

/**
 * What was sent. redirectUrl holds the Location of a 3xx reply, null otherwise.
 */
public class Request<T> {
    String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
