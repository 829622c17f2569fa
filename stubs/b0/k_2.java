// Stand-in for kotlin.collections.CollectionsKt (listOf, throwIndexOverflow) under the shrinker's
// name; hands on to it.
package b0;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {
    }

    public static List S(Object[] elements) {
        return CollectionsKt.listOf(elements);
    }

    public static void U() {
        CollectionsKt.throwIndexOverflow();
    }
}
