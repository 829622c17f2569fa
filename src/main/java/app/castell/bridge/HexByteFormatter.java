/*
 * Returns one byte of data as two lowercase hex digits, read at offset + 820 + the Integer
 * argument; both modes give the same text.
 */
package app.castell.bridge;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class HexByteFormatter implements Function1 {
    public final int mode;
    public final byte[] data;
    public final int offset;

    public HexByteFormatter(int offset, byte[] data, int mode) {
        this.mode = mode;
        this.data = data;
        this.offset = offset;
    }

    @Override
    public final Object invoke(Object o) {
        int mode = this.mode;
        int intValue = ((Integer) o).intValue();
        switch (mode) {
            case 0:
                // The 0xff mask keeps negative bytes in 0–255, so with offset 0 and argument 1 a
                // byte of -1 at index 821 prints as "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{data[offset + 820 + intValue] & 0xff}, 1));
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{data[offset + 820 + intValue] & 0xff}, 1));
        }
    }
}
