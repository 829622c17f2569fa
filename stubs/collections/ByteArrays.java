// Stand-in for kotlin.collections.ArraysKt.joinToString(separator = "", transform) on bytes,
// under a made-up name; hands on to it.
package collections;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class ByteArrays {
    private ByteArrays() {
    }

    public static String encode(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }
}
