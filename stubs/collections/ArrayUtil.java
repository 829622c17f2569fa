// Stand-in for kotlin.collections helpers (listOf over an array, throwIndexOverflow) under a
// made-up name; hands on to kotlin-stdlib.
package collections;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static List asList(Object... elements) {
        return ArraysKt.asList(elements);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
