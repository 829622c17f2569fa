// Stand-in for the helpers the shrinker outlined into H0.b_2: a*b+c+d, a three-part string
// concatenation and new JSONObject().put(key, value) (org.json).
package H0;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    private b_2() {
    }

    public static long a(long a, long b, long c, long d) {
        return a * b + c + d;
    }

    public static String e(String first, String second, String third) {
        return first + second + third;
    }

    public static JSONObject g(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }
}
