/*
 * The object counterpart of SafeJsonArray: nested objects and arrays come back as safe wrappers
 * rebuilt from their JSON text, and string reads turn the text "null" into an empty string. The
 * overridden get and opt accessors delegate to the nested helpers, which call super so they do not
 * loop back into the overrides.
 */
package mobi.ixtevan.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        return getNestedArray(name);
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        return getNestedObject(name);
    }

    @Override
    public JSONArray optJSONArray(String name) {
        return optNestedArray(name);
    }

    @Override
    public JSONObject optJSONObject(String name) {
        return optNestedObject(name);
    }

    public SafeJsonObject() {
        super();
    }

    public SafeJsonObject(String json) throws JSONException {
        super(json);
    }

    public SafeJsonObject(JSONObject json) throws JSONException {
        // Deep copy through toString and reparsing, so changes to the copy do not reach json.
        super(json.toString());
    }

    public SafeJsonObject getNestedObject(String name) throws JSONException {
        JSONObject json = super.getJSONObject(name);
        return new SafeJsonObject(json);
    }

    public SafeJsonObject optNestedObject(String name) {
        // Gives null when the key is absent or not an object, and also when rebuilding fails,
        // after printing the exception.
        SafeJsonObject safeJson = null;
        try {
            JSONObject json = super.optJSONObject(name);
            if (json != null) {
                safeJson = new SafeJsonObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return safeJson;
    }

    public SafeJsonArray getNestedArray(String name) throws JSONException {
        JSONArray json = super.getJSONArray(name);
        return new SafeJsonArray(json);
    }

    public SafeJsonArray optNestedArray(String name) {
        SafeJsonArray safeJson = null;
        try {
            JSONArray json = super.optJSONArray(name);
            if (json != null) {
                safeJson = new SafeJsonArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return safeJson;
    }

    @Override
    public String getString(String name) throws JSONException {
        // A stored value whose text equals "null" in any case, such as "NULL", reads as "";
        // otherwise the value is read a second time and returned unchanged.
        return (super.getString(name).equalsIgnoreCase("null")) ? "" : super
                .getString(name);
    }

    @Override
    public String optString(String name) {
        return (super.optString(name).equalsIgnoreCase("null")) ? ""
                : super.optString(name);
    }

    @Override
    public String optString(String name, String fallback) {
        // The fallback is checked too, so a missing key with fallback "null" also yields "".
        return (super.optString(name, fallback).equalsIgnoreCase("null")) ? ""
                : super.optString(name, fallback);
    }
}
