package app.castell.bridge;

/** Una entrada del directorio central de un zip. */
public final class ZipEntryInfo {
    public final String name;
    /**
     * Compression method as stored in the zip entry. Per the zip format, 0 is stored and 8 is
     * deflate.
     */
    public final int method;
    public final long compressedSize;
    public final long size;
    /** Posición de su cabecera local. */
    public final long offset;

    public ZipEntryInfo(String name, int method, long compressedSize, long size, long offset) {
        this.name = name;
        this.method = method;
        this.compressedSize = compressedSize;
        this.size = size;
        this.offset = offset;
    }
}
