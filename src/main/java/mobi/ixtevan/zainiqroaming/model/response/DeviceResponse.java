/*
 * Reads a registered device's id from "device.deviceid" and the outcome from "response.status",
 * both taken from the same reply body.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import org.json.JSONException;

import mobi.ixtevan.net.Request;
import mobi.ixtevan.net.Reply;
import mobi.ixtevan.json.SafeJsonObject;

public class DeviceResponse extends ApiResponse {
	String status = "";
	String deviceId = "";

	@Override
	public void parseResponse(Request<String> request, Reply<String> reply) throws JSONException {
		SafeJsonObject safeJson = new SafeJsonObject(reply.body);
		SafeJsonObject json = safeJson.optNestedObject("device");

		if (json != null) {
			deviceId = json.optString("deviceid");
		}

		json = safeJson.optNestedObject("response");
		if(json != null) {
			this.status = json.optString("status");
		}
	}

	@Override
	public boolean isSuccess() {
		// Only "success", in any case, passes, so a reply with no "response" object fails.
		return "success".equalsIgnoreCase(status);
	}

	public String getDeviceId() {
		return deviceId;
	}
}
