/*
 * Opens a .mcd file for random-access reading and uses a 21-byte header to detect whether it is
 * encrypted. Blocks are then served by offsets relative to the start of the payload. For encrypted
 * files, header byte 20 adds extra header length, the key is pulled once from the supplier, and
 * each block is decrypted with its payload offset. Callers must close the reader.
 */
package app.castell.bridge;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class McdFileReader implements Closeable {
    public final RandomAccessFile file;
    public final String name;
    public final boolean encrypted;
    public final long headerLength;
    public final byte[] nonce;
    public final byte[] key;
    public final long payloadLength;

    public McdFileReader(File file, Function0 keySupplier) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        this.name = name;
        // Fixed 21-byte header; on a short file the first byte is cleared so no magic is seen.
        byte[] header = new byte[21];
        int i = 0;
        while (i < 21) {
            try {
                int read = this.file.read(header, i, 21 - i);
                if (read >= 0) {
                    i += read;
                } else {
                    header[0] = 0;
                    break;
                }
            } catch (Exception e) {
                // Closing here avoids leaking the open handle, since a constructor failure leaves
                // no object for the caller to close.
                this.file.close();
                throw e;
            }
        }
        this.encrypted = Crypto.hasMagic(header);
        // Byte 20 is read unsigned, so a value of 10 gives a 31-byte header and 0xFF gives 276;
        // unencrypted files start their payload at byte 0.
        this.headerLength = encrypted ? (header[20] & 255) + 21 : 0L;
        this.nonce = ArraysKt.copyOfRange(header, 4, 20);
        byte[] bytes = null;
        if (encrypted) {
            try {
                bytes = (byte[]) keySupplier.invoke();
            } catch (Exception e) {
                this.file.close();
                throw e;
            }
        }
        this.key = bytes;
        this.payloadLength = this.file.length() - this.headerLength;
    }

    public final byte[] readBlock(int length, long offset) throws Exception {
        RandomAccessFile file = this.file;
        byte[] buffer = new byte[length];
        try {
            file.seek(this.headerLength + offset);
            file.readFully(buffer);
        } catch (EOFException e) {
            throw new Exception("el archivo está cortado");
        }
        if (encrypted) {
            byte[] key = this.key;
            Intrinsics.checkNotNull(key);
            // Decryption receives the payload offset, not the file position, together with the
            // nonce taken from header bytes 4 to 19.
            buffer = Crypto.decrypt(key, this.nonce, offset, buffer, 0, length);
        }
        return buffer;
    }

    @Override
    public final void close() {
        try {
            file.close();
        } catch (Exception ignored) {
        }
    }
}
