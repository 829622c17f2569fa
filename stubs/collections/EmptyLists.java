// Stand-in for Kotlin's empty list under a made-up name; hands on to CollectionsKt.emptyList().
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyLists {
    public static final List EMPTY = CollectionsKt.emptyList();

    private EmptyLists() {
    }
}
