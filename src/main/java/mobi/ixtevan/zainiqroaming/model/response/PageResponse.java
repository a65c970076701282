/*
 * Reads a single content page from the "page" object after the base parsing.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Page;

public class PageResponse extends BaseResponse {
    Page page;

    @Override
    public void parseJson(SafeJsonObject json) throws JSONException {
        super.parseJson(json);
        SafeJsonObject pageJson = json.optNestedObject("page");
        // Without a "page" object, getPage returns null.
        if(pageJson != null) {
            page = new Page(pageJson);
        }
    }

    public Page getPage() {
        return page;
    }
}
