// Stand-in for kotlin.collections.ArraysKt under the shrinker's name; hands on to it.
package b0;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class h {
    private h() {
    }

    /** joinToString(separator = "", transform). */
    public static String W(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }

    /** sortedWith(comparator). */
    public static List Y(Object[] array, Comparator comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }
}
