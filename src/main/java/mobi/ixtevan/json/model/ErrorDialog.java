/*
 * Holds a server error dialog's texts plus a back flag that is true only when the "back" field is
 * the integer 1; a missing field means false.
 */
package mobi.ixtevan.json.model;

import mobi.ixtevan.json.SafeJsonObject;

public class ErrorDialog {
    public boolean back;
    public String type;
    public String title;
    public String message;
    public String ok;

    public ErrorDialog(SafeJsonObject json) {
        back = json.optInt("back", 0) == 1;
        type = json.optString("type");
        title = json.optString("title");
        message = json.optString("message");
        ok = json.optString("ok");
    }
}
