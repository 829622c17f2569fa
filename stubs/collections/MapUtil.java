// Stand-in for kotlin.collections.MapsKt.toMap (pairs to a map; a later key wins) under a
// made-up name; hands on to it.
package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapUtil {
    private MapUtil() {
    }

    public static Map toMap(Iterable pairs) {
        return MapsKt.toMap(pairs);
    }
}
