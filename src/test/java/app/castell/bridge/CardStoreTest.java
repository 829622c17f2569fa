/*
 * Checks MemoryCardManager's card storage: sealing once a key exists, recovery from the newest
 * good backup, backup pruning, the outcome strings of storeCard, syncCards and releaseTransfer,
 * and keeping a card sealed with another key. Each test first points Crypto's static key files at
 * a fresh temporary folder.
 */
package app.castell.bridge;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final MemoryCardManager cards = MemoryCardManager.INSTANCE;
    AppStorage datos;
    File dir;

    @Before public void setUp() throws Exception {
        datos = new AppStorage(RuntimeEnvironment.getApplication());
        dir = tmp.newFolder();
        useKeyIn(dir);
    }

    /**
     * Crypto keeps its key paths and cached key in static fields; resetting all three makes the
     * next loadKey work from this folder only.
     */
    void useKeyIn(File folder) {
        Crypto.keyFile = new File(folder, "llave-partida.bin");
        Crypto.backupFile = new File(folder, "tarjetas-selladas.txt");
        Crypto.cachedKey = null;
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test public void cardIsSealedOnceAKeyExistsAndReadsBackTheSame() throws Exception {
        File f = new File(dir, "tarjetas/uno.mcd");
        byte[] card = Cards.withSave(5);
        MemoryCardManager.saveCard(f, card);
        // Before any key exists the card is written plain at its 131072 bytes, with no .sellada
        // mark beside it.
        assertEquals(131072, f.length());
        assertFalse(new File(f.getPath() + ".sellada").exists());

        assertNotNull(Crypto.loadKey(null));
        cards.storeCard(f, card);
        byte[] raw = read(f);
        // Sealed, the file grows by 88 bytes, from 131072 to 131160, and starts with the ASCII tag
        // FMCS.
        assertEquals(131160, raw.length);
        assertEquals("FMCS", new String(raw, 0, 4, StandardCharsets.US_ASCII));
        Crypto.cachedKey = null;
        assertArrayEquals(card, MemoryCardManager.readValidCard(f));
    }

    @Test public void badCardsComeBackFromTheNewestGoodBackup() throws Exception {
        Crypto.loadKey(null);
        File f = cards.resolveCard(datos, "mod", "Mi Partida", null);
        byte[] older = Cards.withSave(1), newer = Cards.withSave(2);
        assertEquals("guardada", cards.storeCard(f, older));
        // The pause gives the two saves distinct times, so the newer one is plainly the newest
        // backup.
        Thread.sleep(5);
        assertEquals("guardada", cards.storeCard(f, newer));

        byte[] raw = read(f);
        // Flipping one bit inside the sealed file is enough for readValidCard to reject it.
        raw[5000] ^= 1;
        Files.write(f.toPath(), raw);
        assertNull(MemoryCardManager.readValidCard(f));
        assertEquals(f, cards.resolveCard(datos, "mod", "Mi Partida", null));
        assertArrayEquals(newer, MemoryCardManager.readValidCard(f));

        // A plain card with saves put where a sealed one was is refused and set aside.
        Files.write(f.toPath(), Cards.withSave(9));
        assertNull(MemoryCardManager.readValidCard(f));
        cards.resolveCard(datos, "mod", "Mi Partida", null);
        assertArrayEquals(newer, MemoryCardManager.readValidCard(f));
        // The rejected plain card is set aside in the backup folder under that suffix, exactly
        // once.
        assertEquals(1, MemoryCardManager.backupDirOf(f).list((d, n) -> n.endsWith("-en-claro-rechazada.mcd.rechazada")).length);
    }

    @Test public void backupsArePrunedTo20And10BeforeDownloads() {
        File f = new File(dir, "c.mcd");
        // 23 saves leave 20 normal backups and 12 pre-download ones leave 10, so 30 files in all.
        for (int i = 0; i < 23; i++) cards.backupCard(f, Cards.withSave(i), "guardada");
        for (int i = 0; i < 12; i++) cards.backupCard(f, Cards.withSave(i), "antes-de-traer");
        File backups = MemoryCardManager.backupDirOf(f);
        assertEquals(10, backups.list((d, n) -> n.endsWith("-antes-de-traer.mcd")).length);
        assertEquals(30, backups.list().length);
    }

    @Test public void storeSyncAndReleaseGiveEachOutcome() throws Exception {
        Crypto.loadKey(null);
        File f = new File(dir, "c.mcd");
        byte[] card = Cards.withSave(3);
        assertEquals("invalida", cards.storeCard(f, new byte[10]));
        assertEquals("guardada", cards.storeCard(f, card));
        assertEquals("igual", cards.storeCard(f, card));
        // A blank card and a save with a lower counter, 2 against 3, both leave the stored card as
        // it was.
        assertEquals("conservada", cards.storeCard(f, MemoryCardManager.createBlankCard()));
        assertEquals("conservada", cards.storeCard(f, Cards.withSave(2)));
        assertArrayEquals(card, MemoryCardManager.readValidCard(f));

        File copy = new File(dir, "memcard1.mcd");
        byte[] played = Cards.withSave(4);
        MemoryCardManager.saveCard(copy, played);
        // The .tarjeta file beside the copy names its owning card; releaseTransfer stores the
        // played save there and deletes the copy.
        Files.write(new File(copy.getPath() + ".tarjeta").toPath(), f.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
        assertEquals("guardada", cards.releaseTransfer(copy, null));
        assertFalse(copy.exists());
        assertArrayEquals(played, MemoryCardManager.readValidCard(f));

        MemoryCardManager.saveCard(copy, played);
        // The recreated copy gets sin-dueno; a 5-byte copy is invalida for both calls and is not
        // deleted.
        assertEquals("sin-dueno", cards.releaseTransfer(copy, null));
        Files.write(copy.toPath(), new byte[5]);
        assertEquals("invalida", cards.syncCards(copy, f));
        assertEquals("invalida", cards.releaseTransfer(copy, f));
        assertTrue(copy.exists());
    }

    @Test public void aCardSealedWithAnotherKeyIsKeptNotOverwritten() throws Exception {
        Crypto.loadKey(null);
        File f = new File(dir, "ajena.mcd");
        MemoryCardManager.saveCard(f, Cards.withSave(7));
        byte[] sealed = read(f);

        useKeyIn(tmp.newFolder());
        Crypto.loadKey(null);
        assertNull(MemoryCardManager.readValidCard(f));
        // Under a second key the old card can't be read, so storeCard keeps it byte for byte and
        // backs it up as -sin-llave.
        assertEquals("conservada", cards.storeCard(f, Cards.withSave(8)));
        assertArrayEquals(sealed, read(f));
        assertEquals(1, MemoryCardManager.backupDirOf(f).list((d, n) -> n.endsWith("-sin-llave.mcd")).length);
    }
}
