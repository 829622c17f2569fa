// Stand-in for kotlin.collections.CollectionsKt under the shrinker's name; hands on to it.
package b0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class j_2 {
    private j_2() {
    }

    /** distinct(). */
    public static List Z(Iterable items) {
        return CollectionsKt.distinct(items);
    }

    /** joinToString with Kotlin's default mask (bit 0 separator ... bit 5 transform). */
    public static String d0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(items,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                -1, "...",
                (mask & 32) != 0 ? null : transform);
    }

    /** plus(collection, elements). */
    public static ArrayList e0(Collection items, Iterable elements) {
        return (ArrayList) CollectionsKt.plus(items, elements);
    }

    /** take(n). */
    public static List g0(int n, Iterable items) {
        return CollectionsKt.take(items, n);
    }

    /** toList(). */
    public static List i0(Iterable items) {
        return CollectionsKt.toList(items);
    }

    /** toSet(). */
    public static Set j0(Iterable items) {
        return CollectionsKt.toSet(items);
    }
}
