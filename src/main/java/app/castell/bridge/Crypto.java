package app.castell.bridge;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Sella las tarjetas con la llave del jugador y abre los paquetes de mods.
 *
 * Tarjeta sellada (131160 bytes): "FMCS", versión (4), iv (16), huella de la llave (32),
 * la tarjeta cifrada con AES-CTR (131072) y el HMAC-SHA256 de todo lo anterior (32).
 * Paquete sellado: "FMCP", nonce (16), largo de una cabecera extra (1), esa cabecera y
 * el contenido en AES-CTR con el nonce como primer contador.
 */
public final class Crypto {
    public static final Crypto instance = new Crypto();
    /** La llave del jugador (32 bytes), se crea la primera vez que se pide. */
    public static File keyFile;
    /** Rutas de las tarjetas que ya se guardaron selladas, una por línea. */
    public static File backupFile;
    /**
     * Volatile because currentKey reads it without taking the lock.
     */
    public static volatile byte[] cachedKey;

    /**
     * 4 + 4 + 16 + 32 + 131072 + 32 = 131160.
     */
    public static final int SEALED_LENGTH = 131160;

    public static synchronized byte[] loadKey(File file) {
        // A null file falls back to keyFile. With both null there is no key.
        if (file == null) file = keyFile;
        if (file == null) return null;
        try {
            if (file.exists()) {
                byte[] key = Files.readAllBytes(file.toPath());
                // Una llave dañada no se pisa: las tarjetas selladas con ella quedan guardadas.
                if (key.length != 32) return null;
                cachedKey = key;
                return key;
            }
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            // The key is written beside the file and renamed, so keyFile never holds part of a
            // key. A failed rename gives null and caches nothing.
            File temp = new File(file.getPath() + ".nuevo");
            Files.write(temp.toPath(), key);
            if (!temp.renameTo(file)) return null;
            cachedKey = key;
            return key;
        } catch (Exception e) {
            return null;
        }
    }

    // La llave que ya existe; no crea ninguna.
    private static byte[] currentKey() {
        byte[] key = cachedKey;
        File file = keyFile;
        // Only loads an existing file, since loadKey would create a new key. A damaged file is
        // reread and refused on every call.
        if (key == null && file != null && file.isFile()) key = loadKey(file);
        return key;
    }

    public final boolean hasKey() {
        return currentKey() != null;
    }

    public static boolean isEncryptedFile(byte[] data) {
        return data != null && data.length == SEALED_LENGTH && data[0] == 'F' && data[1] == 'M' && data[2] == 'C' && data[3] == 'S';
    }

    /** true si el directorio de la tarjeta tiene algún bloque en uso (una partida guardada). */
    public static boolean hasBlockMarkers(byte[] card) {
        if (card == null || card.length < 2048) return false;
        // Frame 0 is skipped. Frames 1 to 15 sit at 128-byte steps and their first byte is the
        // state, so 2048 bytes are needed.
        for (int frame = 1; frame < 16; frame++) {
            int state = card[frame * 128] & 0xff;
            if (state == 0x51 || state == 0x52 || state == 0x53) return true;
        }
        return false;
    }

    public static boolean hasMagic(byte[] header) {
        // 21 = magic (4) + nonce (16) + the extra-header length byte (1).
        return header != null && header.length >= 21 && header[0] == 'F' && header[1] == 'M' && header[2] == 'C' && header[3] == 'P';
    }

    /** AES-CTR desde cualquier posición del contenido: el contador es nonce + offset / 16. */
    public static byte[] decrypt(byte[] key, byte[] nonce, long offset, byte[] buf, int from, int len) throws GeneralSecurityException {
        // For example, offset 37 starts at counter nonce + 2 and drops 5 keystream bytes.
        Cipher cipher = counterCipher(key, nonce, offset / 16);
        int skip = (int) (offset % 16);
        // Encrypting zeros only moves the keystream forward; the output is thrown away.
        if (skip > 0) cipher.update(new byte[skip]);
        return cipher.doFinal(buf, from, len);
    }

    static Cipher counterCipher(byte[] key, byte[] nonce, long block) throws GeneralSecurityException {
        byte[] iv = Arrays.copyOf(nonce, 16);
        // Suma block al contador de 128 bits (big-endian).
        long carry = block;
        // For example, a last byte of 0xff plus 1 becomes 0x00 and carries 1 into byte 14. A carry
        // past byte 0 is dropped, so the counter wraps.
        for (int i = 15; i >= 0 && carry != 0; i--) {
            long sum = (iv[i] & 0xffL) + (carry & 0xff);
            iv[i] = (byte) sum;
            carry = (carry >>> 8) + (sum >>> 8);
        }
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] hmac(byte[] key, byte[] data, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

    private static byte[] derive(byte[] key, String purpose) throws GeneralSecurityException {
        // Gives separate 32-byte keys for the fingerprint, the cipher and the MAC, all from the
        // one player key.
        byte[] label = ("FMCS " + purpose).getBytes(StandardCharsets.UTF_8);
        return hmac(key, label, label.length);
    }

    /** Sella una tarjeta de 131072 bytes; sin llave la devuelve tal cual. */
    public final byte[] encrypt(byte[] card) {
        byte[] key = currentKey();
        if (key == null) return card;
        try {
            byte[] out = new byte[SEALED_LENGTH];
            out[0] = 'F';
            out[1] = 'M';
            out[2] = 'C';
            out[3] = 'S';
            // Bytes 5 to 7 of the version field stay zero; parseFile reads only byte 4.
            out[4] = 1;
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // Layout: iv 8..23, fingerprint 24..55, ciphertext 56..131127, MAC 131128..131159.
            System.arraycopy(iv, 0, out, 8, 16);
            System.arraycopy(derive(key, "huella"), 0, out, 24, 32);
            // Only the first 131072 bytes of card are sealed.
            counterCipher(derive(key, "cifrado"), iv, 0).doFinal(card, 0, 131072, out, 56);
            // The MAC covers every byte before it: header, iv, fingerprint and ciphertext.
            System.arraycopy(hmac(derive(key, "firma"), out, 131128), 0, out, 131128, 32);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * La tarjeta en claro, o la abierta con la llave. Sellada con otra llave (o sin llave): data
     * null y encrypted true, se conserva; sellada con la nuestra pero dañada: data null y
     * encrypted false, se recupera de un respaldo.
     */
    public final CardParseResult parseFile(byte[] bytes) {
        // An unsealed file that isn't a card image gives null with encrypted false, the same as a
        // damaged sealed card.
        if (!isEncryptedFile(bytes)) {
            return new CardParseResult(MemoryCardManager.isCardImage(bytes) ? bytes : null, false);
        }
        byte[] key = currentKey();
        try {
            // A different fingerprint means another key: the card is kept, not treated as damaged.
            if (key == null || !MessageDigest.isEqual(derive(key, "huella"), Arrays.copyOfRange(bytes, 24, 56))) {
                return new CardParseResult(null, true);
            }
            // The version and MAC are checked before anything is decrypted.
            if (bytes[4] == 1 && MessageDigest.isEqual(hmac(derive(key, "firma"), bytes, 131128), Arrays.copyOfRange(bytes, 131128, SEALED_LENGTH))) {
                byte[] iv = Arrays.copyOfRange(bytes, 8, 24);
                byte[] plain = counterCipher(derive(key, "cifrado"), iv, 0).doFinal(bytes, 56, 131072);
                // Even with a valid MAC, the result must decrypt to a card image.
                if (MemoryCardManager.isCardImage(plain)) return new CardParseResult(plain, true);
            }
        } catch (GeneralSecurityException ignored) {}
        return new CardParseResult(null, false);
    }

    /** Preferencias de la app (preferencias.json); con prefs null solo las lee. */
    public static synchronized JSONObject savePreferences(Context context, JSONObject prefs) {
        // Building an AppStorage here also creates the data folders and resets Crypto's static
        // paths.
        File file = new File(new AppStorage(context).configDir, "preferencias.json");
        if (prefs == null) {
            try {
                // A missing or unreadable file reads as an empty object.
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
        try {
            File temp = new File(file.getPath() + ".nuevo");
            Files.write(temp.toPath(), prefs.toString().getBytes(StandardCharsets.UTF_8));
            // If renaming over the old file fails, the old one is deleted and the rename is tried
            // once more.
            if (!temp.renameTo(file)) {
                file.delete();
                temp.renameTo(file);
            }
        } catch (Exception ignored) {}
        // prefs is returned even when the write failed.
        return prefs;
    }
}
