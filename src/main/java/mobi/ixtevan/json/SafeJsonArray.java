/*
 * Wraps org.json arrays so that each nested array or object read from them comes back as a
 * SafeJsonArray or SafeJsonObject, and the wrapping carries down through any depth of lookups. The
 * standard get and opt accessors are overridden to delegate to the nested helpers, which read
 * through super and rebuild the value from its JSON text.
 */
package mobi.ixtevan.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonArray extends JSONArray {
    @Override
    public JSONArray getJSONArray(int index) throws JSONException {
        return getNestedArray(index);
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        return getNestedObject(index);
    }

    @Override
    public JSONArray optJSONArray(int index) {
        return optNestedArray(index);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        return optNestedObject(index);
    }

    public SafeJsonArray(JSONArray json) throws JSONException {
        // Copies by serializing to text and parsing again, so the new array shares no nested
        // objects with json.
        super(json.toString());
    }

    public SafeJsonArray() {
        super();
    }

    public SafeJsonArray getNestedArray(int i) throws JSONException {
        // Reads through super, because the overridden getJSONArray delegates back here and would
        // otherwise recurse.
        JSONArray json = super.getJSONArray(i);
        return new SafeJsonArray(json);
    }
    public SafeJsonArray optNestedArray(int i) {
        try {
            JSONArray json = super.optJSONArray(i);
            SafeJsonArray safeJson = null;
            if (json != null) {
                safeJson = new SafeJsonArray(json);
            }
            return safeJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SafeJsonObject getNestedObject(int i) throws JSONException {
        JSONObject json = super.getJSONObject(i);
        return new SafeJsonObject(json);
    }

    public SafeJsonObject optNestedObject(int i) {
        try {
            JSONObject json = super.optJSONObject(i);
            SafeJsonObject safeJson = null;
            if (json != null) {
                safeJson = new SafeJsonObject(json);
            }
            return safeJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
