// Stand-in for the new JSONObject().put(key, value) helper the shrinker outlined, under a
// made-up name (three names for it); hands on to org.json.
package json;

import org.json.JSONException;
import org.json.JSONObject;

public final class Formats {
    private Formats() {
    }

    public static JSONObject jsonOf(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    public static JSONObject objectWith(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    public static JSONObject result(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }
}
