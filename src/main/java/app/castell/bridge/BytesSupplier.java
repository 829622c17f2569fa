/*
 * Returns the stored bytes when they are present; when they are null, it asks the vault for its
 * master key again on every call.
 */
package app.castell.bridge;

import kotlin.jvm.functions.Function0;

public final class BytesSupplier implements Function0 {
    public final byte[] bytes;
    public final KeyVault fallback;

    public BytesSupplier(byte[] bytes, KeyVault keyVault) {
        this.bytes = bytes;
        this.fallback = keyVault;
    }

    @Override
    public final Object invoke() {
        byte[] bytes = this.bytes;
        return bytes == null ? fallback.getMasterKey() : bytes;
    }
}
