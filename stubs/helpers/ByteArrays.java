// Stand-in for kotlin.collections.ArraysKt.copyOfRange under a made-up name; hands on to it.
package helpers;

import kotlin.collections.ArraysKt;

public final class ByteArrays {
    private ByteArrays() {
    }

    public static byte[] copyRange(int fromIndex, byte[] bytes, int toIndex) {
        return ArraysKt.copyOfRange(bytes, fromIndex, toIndex);
    }
}
