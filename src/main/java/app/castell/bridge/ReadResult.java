/*
 * Carries a byte array together with a success flag, both fixed at construction.
 */
package app.castell.bridge;

public final class ReadResult {
    public final byte[] data;
    public final boolean ok;

    public ReadResult(byte[] bArr, boolean z) {
        this.data = bArr;
        this.ok = z;
    }
}
