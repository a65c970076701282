/*
 * A response model that parses a JSON reply body and exposes its error part. onResponse and
 * setData both go through parseResponse and parse. These store the whole object in data and the
 * error object in error, then call parseJson for subclasses. Success means the body parsed and had
 * no error object.
 */
package mobi.ixtevan.net.error;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.json.model.ConfirmDialog;
import mobi.ixtevan.json.model.ErrorDialog;
import mobi.ixtevan.net.Reply;
import mobi.ixtevan.net.Request;
import mobi.ixtevan.net.Response;

import org.json.JSONException;

/**
 * Base of the response models. The body is parsed as a JSON object into data; a framework error
 * sits under "error": {"type", "message", "dialog": {ErrorDialog}, "confirm": {ConfirmDialog}}.
 * Subclasses read their payload in parseJson.
 */
public class RequestError implements Response<String> {
    protected SafeJsonObject data;
    private String body;
    private SafeJsonObject error;
    /**
     * Stays false until a reply parses without an error; a parse failure leaves its earlier value.
     */
    private boolean fromCache;

    @Override
    public void onRawResponse(String raw) {
        body = raw;
    }

    /**
     * fromCache is set only when the reply parsed and carries no "error" object: that reply goes
     * on to the screen's handleData.
     */
    @Override
    public void onResponse(Request<String> request, Reply<String> reply) throws Exception {
        parseResponse(request, reply);
        // Set only after parsing returns, so a throw from parse keeps the previous flag.
        fromCache = error == null;
    }

    public void parseResponse(Request<String> request, Reply<String> reply) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, MalformedURLException,
            JSONException {
        body = reply.body;
        // The request is not used here, which lets setData pass null.
        parse(new SafeJsonObject(body));
    }

    public void parse(SafeJsonObject json) throws JSONException {
        data = json;
        // Null when there is no error object, and every getter below treats null as no error.
        error = json.optNestedObject("error");
        parseJson(json);
    }

    public void parseJson(SafeJsonObject json) throws JSONException {
    }

    @Override
    public void setData(String data) throws Exception {
        Reply<String> reply = new Reply<>();
        reply.body = data;
        // Replays a cached body as if it were a fresh reply, so cached data goes through the same
        // success check.
        onResponse(null, reply);
    }

    @Override
    public String getData() {
        return body;
    }

    public String getBody() {
        return body;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    @Override
    public boolean isSuccess() {
        return fromCache;
    }

    public String getErrorType() {
        // No error gives null here, but an empty string from getErrorMessage.
        return error == null ? null : error.optString("type");
    }

    public String getErrorMessage() {
        return error == null ? "" : error.optString("message");
    }

    public String getMessage() {
        return getErrorMessage();
    }

    public boolean hasErrorDialog() {
        return getErrorDialog() != null;
    }

    public ErrorDialog getErrorDialog() {
        // For example, an error object holding a dialog object gives an ErrorDialog, and a reply
        // without an error or without a dialog gives null. Each call builds a new object.
        SafeJsonObject json = error == null ? null : error.optNestedObject("dialog");
        return json == null ? null : new ErrorDialog(json);
    }

    public boolean hasConfirmDialog() {
        return getConfirmDialog() != null;
    }

    public ConfirmDialog getConfirmDialog() {
        SafeJsonObject json = error == null ? null : error.optNestedObject("confirm");
        return json == null ? null : new ConfirmDialog(json);
    }
}
