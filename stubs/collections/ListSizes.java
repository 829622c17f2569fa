// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault under a made-up name;
// hands on to it.
package collections;

import kotlin.collections.CollectionsKt;

public final class ListSizes {
    private ListSizes() {
    }

    public static int sizeFor(Iterable items, int fallback) {
        return CollectionsKt.collectionSizeOrDefault(items, fallback);
    }
}
