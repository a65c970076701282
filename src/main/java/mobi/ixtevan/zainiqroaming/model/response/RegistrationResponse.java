package mobi.ixtevan.zainiqroaming.model.response;

import mobi.ixtevan.json.SafeJsonObject;

public class RegistrationResponse extends BaseResponse {
    public String registrationRequest;
    @Override
    public void parseJson(SafeJsonObject json) {
        // Reads only registration.registration_request, which a failure reply doesn't carry. The
        // status fields are read with the reply's "response" before this.
        SafeJsonObject registration = json.optNestedObject("registration");
        registrationRequest = registration == null ? null : registration.optString("registration_request");
    }
}
