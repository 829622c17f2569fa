// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault under the shrinker's name.
package b0;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    private l_2() {
    }

    public static int V(Iterable items, int fallback) {
        return CollectionsKt.collectionSizeOrDefault(items, fallback);
    }
}
