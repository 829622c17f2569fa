package app.castell.bridge;

/** Lo leído de un archivo de tarjeta: la tarjeta en claro (o null) y si venía sellada. */
public final class CardParseResult {
    /**
     * See Crypto.parseFile for what each null/encrypted pair means.
     */
    public final byte[] data;
    public final boolean encrypted;

    public CardParseResult(byte[] data, boolean encrypted) {
        this.data = data;
        this.encrypted = encrypted;
    }
}
