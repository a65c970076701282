/*
 * Receives the push registration reply, parses its body as JSON, and keeps whether "status" was
 * "success" along with the returned "deviceid". Callers read these through isSuccess and
 * getDeviceId. Until onResponse runs, they report false and "".
 */
package mobi.ixtevan.framework.feature.push.registration;

import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.net.Reply;
import mobi.ixtevan.net.Request;
import mobi.ixtevan.net.Response;

import org.json.JSONException;

public class RegistrationResponseListener implements Response<String> {

    String deviceId = "";
    boolean success = false;

    @Override
    public void onRawResponse(final String raw) {
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public void onResponse(final Request<String> request, final Reply<String> reply) throws JSONException {
        final SafeJsonObject response = new SafeJsonObject(reply.body);

        // Only the exact string "success" counts; any other status leaves success false.
        this.success = response.optString("status").equals("success");
        // Overwritten on every reply, so a later reply replaces an earlier device id.
        this.deviceId = response.optString("deviceid");
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public String getTag() {
        return null;
    }

}
