// Stand-in for kotlin.collections.MapsKt (mapCapacity, mapOf, putAll) under the shrinker's name;
// hands on to it, turning the a0.b_2 pairs into kotlin.Pair.
package b0;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class u_2 {
    private u_2() {
    }

    public static int S(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map U(a0.b_2... pairs) {
        return MapsKt.mapOf(toPairs(pairs));
    }

    public static void V(Map map, a0.b_2[] pairs) {
        MapsKt.putAll(map, toPairs(pairs));
    }

    private static Pair[] toPairs(a0.b_2[] pairs) {
        Pair[] result = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            result[i] = new Pair(pairs[i].a, pairs[i].b);
        }
        return result;
    }
}
