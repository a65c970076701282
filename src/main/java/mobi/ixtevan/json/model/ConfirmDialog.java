/*
 * Holds the texts of a server confirm dialog, each read with optString, so missing keys and the
 * text "null" both become empty strings.
 */
package mobi.ixtevan.json.model;

import mobi.ixtevan.json.SafeJsonObject;

public class ConfirmDialog {
    public String type;
    public String title;
    public String message;
    public String ok;
    public String cancel;
    public String url;

    public ConfirmDialog(SafeJsonObject json) {
        type = json.optString("type");
        title = json.optString("title");
        message = json.optString("message");
        ok = json.optString("ok");
        cancel = json.optString("cancel");
        url = json.optString("url");
    }
}
