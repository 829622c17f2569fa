package app.castell.bridge;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.CipherOutputStream;

import kotlin.jvm.functions.Function1;

/**
 * El cofre de los mods: los archivos de un mod instalado se guardan sellados con la llave
 * maestra (en el formato que lee McdFileReader) y solo se abren con ella. La llave la da la
 * nube a quien entró con su cuenta; acá se lee la última que quedó guardada.
 */
public final class KeyVault {
    public final AppStorage store;

    public KeyVault(AppStorage datos) {
        this.store = datos;
    }

    /** La llave maestra guardada (config/llave-cofre.bin), o null si no la hay. */
    public final byte[] loadCachedKey() {
        try {
            byte[] key = Files.readAllBytes(new File(store.configDir, "llave-cofre.bin").toPath());
            // Only 16- or 32-byte keys count. Any other length is treated like a missing or
            // unreadable file: no key.
            return key.length == 16 || key.length == 32 ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    public final byte[] getMasterKey() {
        byte[] key = loadCachedKey();
        if (key == null) throw new IllegalStateException("sin llave");
        return key;
    }

    /** Lee un archivo del cofre: sellado se abre con la llave maestra, en claro se lee tal cual. */
    public final byte[] readModFile(File file) throws Exception {
        try (McdFileReader reader = new McdFileReader(file, new BytesSupplier(null, this))) {
            return reader.readBlock((int) reader.payloadLength, 0L);
        }
    }

    /** Escribe con action un archivo sellado, primero aparte y después en su lugar. */
    public final void writeAtomically(File file, Function1 action) throws Exception {
        // The key is fetched first, so a missing key throws before any temporary file exists.
        byte[] key = getMasterKey();
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        File temp = new File(file.getPath() + ".nuevo");
        OutputStream raw = new BufferedOutputStream(new FileOutputStream(temp), 262144);
        try {
            // Header: 4 magic bytes, the 16-byte nonce and one zero byte, 21 bytes in all. Only
            // what follows goes through the cipher.
            raw.write(new byte[]{'F', 'M', 'C', 'P'});
            raw.write(nonce);
            raw.write(0);
            // Closing the cipher stream also closes raw, which flushes the 256 KiB buffer before
            // the rename.
            try (OutputStream out = new CipherOutputStream(raw, Crypto.counterCipher(key, nonce, 0))) {
                action.invoke(out);
            }
        } catch (Throwable t) {
            // raw is closed before the delete so the partial file is released. The original error
            // is rethrown.
            raw.close();
            temp.delete();
            throw t;
        }
        // If the rename fails, the old file is removed and the rename is tried once more.
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) throw new IOException("no pude dejar " + file.getName());
        }
    }
}
