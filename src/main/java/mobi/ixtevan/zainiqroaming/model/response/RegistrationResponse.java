package mobi.ixtevan.zainiqroaming.model.response;

import mobi.ixtevan.json.SafeJsonObject;

public class RegistrationResponse extends BaseResponse {
    public String registrationRequest;
    @Override
    public void parseJson(SafeJsonObject json) {
        // Reads only registration.registration_request. The status fields of this class are not
        // filled.
        registrationRequest = json.optNestedObject("registration").optString("registration_request");
    }
}
