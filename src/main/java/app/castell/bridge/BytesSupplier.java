package app.castell.bridge;

import functions.ValueSupplier;

public final class BytesSupplier implements ValueSupplier {
    public final byte[] bytes;
    public final KeyVault fallback;

    public BytesSupplier(byte[] bytes, KeyVault keyVault) {
        this.bytes = bytes;
        this.fallback = keyVault;
    }

    @Override
    public final Object get() {
        byte[] bytes = this.bytes;
        return bytes == null ? fallback.getMasterKey() : bytes;
    }
}
