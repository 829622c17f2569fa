// Stand-in for kotlin.collections.ArraysKt.sortedWith under a made-up name; hands on to it.
package collections;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static List sortedWith(Object[] array, Comparator comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }
}
