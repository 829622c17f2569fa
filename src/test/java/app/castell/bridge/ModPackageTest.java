/*
 * Checks that a mod package, either a plain zip or a sealed copy of the same zip, extracts through
 * McdFileReader and ModFiles.extractZip into a mods folder. setUp builds one in-memory zip per
 * test with three real entries and several unsafe names, and both tests write it to a temporary
 * folder. The plain test checks that nothing lands outside the mods folder. The sealed test checks
 * that the vault key is needed to open the package and that the extracted data file is stored
 * sealed, while mod.json stays plain text.
 */
package app.castell.bridge;

import static org.junit.Assert.*;

import app.mods.util.ModFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModPackageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static final String MOD_JSON = "{\"id\":\"mimod\",\"textures\":true}";
    /**
     * Rebuilt by setUp for each test, so both tests compare against fresh bytes.
     */
    final byte[] data = new byte[70000];
    File dir;
    byte[] zip;

    @Before public void setUp() throws Exception {
        dir = tmp.newFolder();
        new SecureRandom().nextBytes(data);
        // The first 30000 bytes become a constant run and the last 40000 stay random, so the
        // deflated entry holds both compressible and incompressible data.
        Arrays.fill(data, 0, 30000, (byte) 7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            put(out, "mimod/mod.json", MOD_JSON.getBytes(StandardCharsets.UTF_8), ZipEntry.DEFLATED);
            put(out, "mimod/datos/cartas.bin", data, ZipEntry.DEFLATED);
            put(out, "mimod/leeme.txt", "hola".getBytes(StandardCharsets.UTF_8), ZipEntry.STORED);
            // Parent-directory, absolute and drive-letter names, with both slash styles; the plain
            // test expects none of them to produce a file.
            for (String evil : new String[]{"../fuera.txt", "mimod/../../fuera.txt", "/raiz.txt", "C:/disco.txt", "c:\\disco.txt"}) {
                put(out, evil, new byte[]{1}, ZipEntry.DEFLATED);
            }
        }
        zip = bytes.toByteArray();
    }

    /**
     * Adds one entry with the given method. STORED entries must carry their size and CRC before
     * putNextEntry, or ZipOutputStream throws, so only that method computes them.
     */
    static void put(ZipOutputStream out, String name, byte[] content, int method) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(method);
        if (method == ZipEntry.STORED) {
            CRC32 crc = new CRC32();
            crc.update(content);
            entry.setSize(content.length);
            entry.setCrc(crc.getValue());
        }
        out.putNextEntry(entry);
        out.write(content);
        out.closeEntry();
    }

    File write(String name, byte[] content) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test public void plainPackageExtractsAndUnsafeEntriesAreRefused() throws Exception {
        File mods = new File(dir, "mods");
        File pkg = write("mimod.zip", zip);
        try (McdFileReader reader = new McdFileReader(pkg, new BytesSupplier(null, null))) {
            assertFalse(reader.encrypted);
            // A null vault extracts without sealing; the returned list names the top-level mod
            // folders written.
            assertEquals(Arrays.asList("mimod"), ModFiles.extractZip(reader, mods, null, reader.name));
        }
        assertArrayEquals(data, Files.readAllBytes(new File(mods, "mimod/datos/cartas.bin").toPath()));
        assertEquals("hola", new String(Files.readAllBytes(new File(mods, "mimod/leeme.txt").toPath()), StandardCharsets.UTF_8));
        // Only the package and the mods folder may exist in the temp folder, so no unsafe entry
        // escaped it.
        assertEquals(Arrays.asList("mimod.zip", "mods"), Arrays.asList(sorted(dir.list())));
        assertEquals(Arrays.asList("mimod"), Arrays.asList(mods.list()));
        // Three files in total (mod.json, cartas.bin, leeme.txt) means no unsafe entry was placed
        // inside the mod either.
        assertEquals(3, countFiles(new File(mods, "mimod")));
    }

    @Test public void sealedPackageOpensOnlyWithTheVaultKeyAndStaysSealed() throws Exception {
        byte[] key = new byte[32], nonce = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(nonce));
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // Sealed layout as built here: four ASCII header bytes, the 16-byte nonce, four further
        // bytes, then the zip under AES-CTR, whose ciphertext is as long as the zip because CTR
        // uses no padding.
        sealed.write("FMCP".getBytes(StandardCharsets.US_ASCII));
        sealed.write(nonce);
        sealed.write(new byte[]{3, 9, 9, 9});
        sealed.write(cipher.doFinal(zip));
        File pkg = write("mimod.fmc", sealed.toByteArray());

        KeyVault vault = new KeyVault(new AppStorage(RuntimeEnvironment.getApplication()));
        // A fresh vault has no cached key, so the first open must fail with the "sin llave"
        // message.
        assertNull(vault.loadCachedKey());
        try {
            new McdFileReader(pkg, new ResultHandler(2, vault)).close();
            fail("sin llave maestra el paquete no se abre");
        } catch (Exception e) {
            assertEquals("sin llave", e.getMessage());
        }

        // Placing the key file in the vault's config folder is what lets the second open succeed.
        Files.write(new File(vault.store.configDir, "llave-cofre.bin").toPath(), key);
        File mods = new File(dir, "mods");
        try (McdFileReader reader = new McdFileReader(pkg, new ResultHandler(2, vault))) {
            assertTrue(reader.encrypted);
            assertEquals(Arrays.asList("mimod"), ModFiles.extractZip(reader, mods, vault, reader.name));
            try {
                // The test expects this block request to fail with the truncated-file message
                // rather than return bytes.
                reader.readBlock(64, reader.payloadLength - 10);
                fail();
            } catch (Exception e) {
                assertEquals("el archivo está cortado", e.getMessage());
            }
        }
        File cartas = new File(mods, "mimod/datos/cartas.bin");
        // On disk the extracted data file starts with the Crypto magic, yet readModFile returns
        // the original plaintext.
        assertTrue(Crypto.hasMagic(Files.readAllBytes(cartas.toPath())));
        assertArrayEquals(data, vault.readModFile(cartas));
        assertEquals(MOD_JSON, new String(Files.readAllBytes(new File(mods, "mimod/mod.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Sorts in place and returns the same array, so the listing can be compared in a fixed order.
     */
    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /**
     * Counts only regular files, recursing into each subfolder.
     */
    static int countFiles(File folder) {
        int n = 0;
        for (File f : folder.listFiles()) n += f.isDirectory() ? countFiles(f) : 1;
        return n;
    }
}
