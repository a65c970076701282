/*
 * Base for most replies. It reads the status, title and message from the nested "response" object
 * of the reply body, then hands the reply to ApiResponse's parsing. Success here depends on that
 * status alone.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import org.json.JSONException;

import mobi.ixtevan.net.Request;
import mobi.ixtevan.net.Reply;
import mobi.ixtevan.json.SafeJsonObject;

public class BaseResponse extends ApiResponse {
	String status = "";
	String messageTitle;
	String message;

	@Override
	public void parseResponse(Request<String> request, Reply<String> reply) throws IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException, MalformedURLException,
			JSONException {
		// The status fields are set before the parent's parsing runs.
		SafeJsonObject json = new SafeJsonObject(reply.body);
		json = json.optNestedObject("response");
		if (json != null) {
			this.status = json.optString("status");
			// Title and message default to "" when a "response" object exists but lacks them.
			this.messageTitle = json.optString("messagetitle", "");
			this.message = json.optString("message", "");
		}
		super.parseResponse(request, reply);
	}

	@Override
	public boolean isSuccess() {
		// Only "success", in any case, counts here, and "OK" is not accepted as it is in
		// ApiResponse. A reply with no "response" object keeps status "" and fails.
		return "success".equalsIgnoreCase(this.status);
	}

	@Override
	public String getMessage() {
		// Returns null when the reply had no "response" object, because the message is never set.
		return message;
	}
}
