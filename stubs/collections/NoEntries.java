// Stand-in for Kotlin's empty set under a made-up name; hands on to SetsKt.emptySet().
package collections;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class NoEntries {
    public static final Set INSTANCE = SetsKt.emptySet();

    private NoEntries() {
    }
}
