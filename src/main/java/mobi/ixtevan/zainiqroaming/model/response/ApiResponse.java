/*
 * Treats a reply as successful when its inherited data object has a "status" of "OK" or "success",
 * in any case, and as failed when there is no data.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import mobi.ixtevan.net.error.RequestError;

public class ApiResponse extends RequestError {
	@Override
	public boolean isSuccess() {
		// For example, "ok" or "SUCCESS" passes, while "error" or a missing status fails.
		return !(this.data == null || (!"OK".equalsIgnoreCase(this.data.optString("status")) && !"success".equalsIgnoreCase(this.data.optString("status"))));
	}
}
