// Stand-in for kotlin-stdlib helpers (Reader.readText, closeFinally, until, listOf) under a
// made-up name; hands on to kotlin-stdlib.
package collections;

import java.io.Closeable;
import java.io.Reader;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;

import ranges.IntRange;

public final class Closer {
    private Closer() {
    }

    public static String readText(Reader reader) {
        return TextStreamsKt.readText(reader);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static IntRange until(int from, int until) {
        kotlin.ranges.IntRange range = RangesKt.until(from, until);
        return new IntRange(range.getFirst(), range.getLast(), 1);
    }

    public static List singletonList(Object element) {
        return CollectionsKt.listOf(element);
    }
}
