/*
 * Runs the app's cloud work against a local CloudServer kept in a temporary folder: save upload,
 * download and comparison, signed shop orders, error reports, post-game uploads, the update check
 * and sign-in. Most tests use an activity built but never created, with storage, vault and client
 * set by hand; the rest call start(), which runs the full lifecycle and its startup tasks. waitFor
 * polls the main looper while work on other threads finishes.
 */
package app.castell.bridge;

import static com.velvorix.fmcastellmods.PaginaSombra.esperar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import app.mods.util.ModFiles;
import cloud.CloudServer;
import com.velvorix.fmcastellmods.MainActivity;
import com.velvorix.fmcastellmods.PaginaSombra;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The cloud jobs against the stand-in API (cloud.CloudServer) on loopback. Job 1 (catalog, package
 * download with progress, install) is MainActivityTest.instalaUnModLoJuegaYAlVolverAvisaTermino;
 * job 4 (a report sent, or refused without a session) is CastellActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaginaSombra.class)
public class CloudApiTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    CloudServer server;
    File folder;
    MainActivity app;
    CloudStore store;
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before public void setUp() throws Exception {
        folder = tmp.newFolder();
        new File(folder, "mods").mkdirs();
        server = new CloudServer(0, folder);
        // The server's URL goes in this system property; tearDown clears it, with Localizer's
        // static assets and table cache, so no test inherits them.
        System.setProperty("fmcastell.api", server.url());
        PaginaSombra.scripts.clear();
        Crypto.cachedKey = null;
        // Not created: no background tasks; the fields the jobs read are set here.
        app = Robolectric.buildActivity(MainActivity.class).get();
        app.dataStore = new AppStorage(app);
        app.vault = new KeyVault(app.dataStore);
        store = new CloudStore(app);
        // The client here gets null where onCreate passes the device's ANDROID_ID.
        app.cloud = new CloudClient(store, new CloudSession(store), null);
    }

    @After public void tearDown() {
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
        server.stop();
        System.clearProperty("fmcastell.api");
        Localizer.assets = null;
        Localizer.tableCache.clear();
    }

    MainActivity start() {
        // setup() runs onCreate, which loads the page and launches the startup, sync and
        // background tasks on the IO dispatcher.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        return c.get();
    }

    void signIn() throws Exception {
        // The server learns the licence for user ana and the local session stores the same
        // licence, so both sides agree.
        server.sessions.put("lic-ana", "ana");
        new CloudSession(store).save("lic-ana", new JSONObject().put("usuario", "ana"));
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds, idling the main looper every 20 ms so work posted there
        // runs; the final assert fails the test on timeout.
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String sign(KeyPair keys, JSONObject order) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The order JSON is encoded as URL-safe base64 without padding; the ECDSA SHA-256
        // signature covers that encoded text as ASCII and is appended after a dot.
        String body = b64.encodeToString(order.toString().getBytes(StandardCharsets.UTF_8));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(keys.getPrivate());
        s.update(body.getBytes(StandardCharsets.US_ASCII));
        return body + "." + b64.encodeToString(s.sign());
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        // A fresh 256-bit EC pair on each call.
        g.initialize(256);
        return g.generateKeyPair();
    }

    static JSONObject order(String id, String type, long cost, int... cards) throws Exception {
        // Every order is for user ana and mod uno; cartas lists card ids and costo the stars it
        // takes.
        return new JSONObject().put("v", 1).put("id", id).put("tipo", type).put("usuario", "ana").put("mod", "uno")
                .put("cartas", new JSONArray(cards)).put("costo", cost);
    }

    /** A card whose save is further on: one duel won on top of the 40-card deck. */
    static byte[] furtherOn(long counter) {
        byte[] card = Cards.withSave(counter, Cards.deck());
        card[Cards.SLOT + 1564] = (byte) 0x80;
        SaveFormat.fixChecksums(card, Cards.SLOT);
        return card;
    }

    CloudMatchSync cardStore() {
        return new CloudMatchSync(app.dataStore, app.cloud, new ActivityValueSupplier(app, 1));
    }

    // Job 2: cloud saves with a session the test stored.
    @Test public void cardsGoUpComeDownAndAreCompared() throws Exception {
        signIn();
        CloudMatchSync cards = cardStore();
        File uno = new File(app.dataStore.memoryCardsDir, "Uno.mcd");
        MemoryCardManager.saveCard(uno, Cards.withSave(1));
        MemoryCardManager.saveCard(new File(app.dataStore.memoryCardsDir, "Vacia.mcd"), MemoryCardManager.createBlankCard());

        // Uno goes up; the other card, the blank Vacia, counts as equal, and the second run finds
        // both equal.
        JSONObject sync = cards.syncAll("prueba");
        assertEquals(1, sync.getInt("subidas"));
        assertEquals(1, sync.getInt("iguales"));
        JSONObject held = server.saves.get("ana").get("Uno");
        assertEquals("android", held.getString("plat"));
        assertEquals(2, cards.syncAll("prueba").getInt("iguales"));

        // Another device uploads a card further on; opening the app brings it down.
        byte[] ahead = furtherOn(2);
        assertEquals("guardada", CloudClient.uploadSave(app.cloud, "Uno", ahead, "2.0", false, null, 0).getString("estado"));
        // collectDownloads returns the keys it brought down and writes the cloud copy over the
        // local card.
        assertEquals(List.of("Uno"), cards.collectDownloads(new GameBusyCheck(false, app)));
        assertArrayEquals(ahead, MemoryCardManager.readValidCard(uno));

        JSONObject row = cards.buildComparisonRows(false).getJSONArray("filas").getJSONObject(0);
        assertEquals("Uno", row.getString("clave"));
        assertTrue(row.getBoolean("igual"));
        // Once both sides hold the same bytes the row is equal and the tie value is empate.
        assertEquals("empate", row.getString("adelante"));
        MemoryCardManager.saveCard(uno, Cards.withSave(3));
        // The cloud's further-on save, with counter 2, still counts as ahead of a plain save with
        // counter 3.
        assertEquals("nube", cards.buildComparisonRows(false).getJSONArray("filas").getJSONObject(0).getString("adelante"));

        // By hand: the local card replaces the cloud's, then the cloud's comes back.
        assertTrue(cards.forceUpload("Uno").getBoolean("ok"));
        // forceUpload replaced the cloud copy whatever its progress: the stored datos is the
        // base64 of the local card.
        assertEquals(Base64.getEncoder().encodeToString(Cards.withSave(3)), server.saves.get("ana").get("Uno").getString("datos"));
        CloudClient.uploadSave(app.cloud, "Uno", ahead, "2.0", true, null, 16);
        // forceDownload brings the cloud copy back over the local card and reports traida.
        assertEquals("traida", cards.forceDownload("Uno").getString("estado"));
        assertArrayEquals(ahead, MemoryCardManager.readValidCard(uno));
    }

    // A card the cloud keeps back twice keeps no base, so none is later sent as a date.
    @Test public void aCardKeptBackTwiceKeepsNoBase() throws Exception {
        signIn();
        CloudMatchSync cards = cardStore();
        File uno = new File(app.dataStore.memoryCardsDir, "Uno.mcd");
        CloudClient.uploadSave(app.cloud, "Uno", Cards.withSave(1), "2.0", false, null, 0);
        for (long counter = 2; counter <= 3; counter++) {
            MemoryCardManager.saveCard(uno, Cards.withSave(counter));
            // The cloud holds counter 1; local saves with counters 2 and then 3 each come back
            // conservada from uploadOne.
            assertEquals("conservada", cards.uploadOne(uno, "prueba"));
        }
        assertTrue(cards.loadIndex().getJSONObject("Uno").isNull("base"));
    }

    @Test public void withoutSessionNoCardMoves() throws Exception {
        CloudMatchSync cards = cardStore();
        File uno = new File(app.dataStore.memoryCardsDir, "Uno.mcd");
        MemoryCardManager.saveCard(uno, Cards.withSave(1));
        assertNull(app.cloud.getLicense());
        // Without a licence every path stops early: uploads report sin-sesion, lists report not
        // connected, no downloads are collected and the server stays empty.
        assertEquals("sin-sesion", cards.uploadOne(uno, "prueba"));
        assertFalse(cards.syncAll("prueba").getBoolean("conectado"));
        assertEquals("sin-sesion", cards.forceUpload("Uno").getString("error"));
        assertEquals("sin-sesion", cards.forceDownload("Uno").getString("error"));
        assertFalse(cards.buildComparisonRows(false).getBoolean("conectado"));
        assertTrue(cards.collectDownloads(new GameBusyCheck(false, app)).isEmpty());
        assertTrue(server.saves.isEmpty());
    }

    // A session the server no longer knows: the list fails as a network error, nothing goes up.
    @Test public void aSessionTheServerRefusesReadsAsAFailure() throws Exception {
        new CloudSession(store).save("lic-vieja", new JSONObject().put("usuario", "ana"));
        CloudMatchSync cards = cardStore();
        File uno = new File(app.dataStore.memoryCardsDir, "Uno.mcd");
        MemoryCardManager.saveCard(uno, Cards.withSave(1));
        JSONObject rows = cards.buildComparisonRows(false);
        // A stored licence makes conectado true even though the server refuses it; the list fails
        // with error red and the upload returns error.
        assertTrue(rows.getBoolean("conectado"));
        assertEquals("red", rows.getString("error"));
        assertEquals("error", cards.uploadOne(uno, "prueba"));
        assertTrue(server.saves.isEmpty());
    }

    MemoryCardOrderSync store() {
        return new MemoryCardOrderSync(app.dataStore, app.cloud, new ActivityValueSupplier(app, 0),
                new BridgeActionCallback(app, 0), new BridgeActionCallback(app, 1));
    }

    File cardWithStars(long stars) {
        byte[] card = Cards.withSave(1);
        // Stars are a 32-bit value at SLOT+2016, written before the checksums are fixed.
        SaveFormat.writeUint32(stars, card, Cards.SLOT + 2016);
        SaveFormat.fixChecksums(card, Cards.SLOT);
        File f = new File(app.dataStore.memoryCardsDir, "Uno.mcd");
        MemoryCardManager.saveCard(f, card);
        return f;
    }

    String state(String id) throws Exception {
        // Linear search over the server's orders; null if the id was never added.
        for (JSONObject o : server.orders) if (o.getString("id").equals(id)) return o.getString("estado");
        return null;
    }

    // Job 3: with a test key, signed orders apply; confirmations and cancellations reach the server.
    @Test public void signedOrdersApplyAndAreConfirmedOrCancelled() throws Exception {
        signIn();
        KeyPair keys = keyPair();
        // Orders verify only against this public key; x1 is signed with a different pair.
        app.cloud.orderKey = keys.getPublic();
        File card = cardWithStars(100);
        server.addOrder(sign(keys, order("p1", "sobre-partida", 30, 5, 6)));
        server.addOrder(sign(keys, order("p2", "sobre-partida", 500, 7)));
        server.addOrder(sign(keys, order("b1", "envio-baul", 0, 8)));
        server.addOrder(sign(keyPair(), order("x1", "sobre-partida", 1, 9)));
        // dirs targets the Uno card for mod uno, with no pending cards and empty mod data.
        VaultDirs dirs = new VaultDirs(List.of("uno"), card, new ArrayList(), new JSONObject());

        JSONObject r = store().syncAndApply(dirs, false);
        // p1 (cost 30 of 100 stars) and b1 (cost 0) apply; p2 costs 500, more than the 100 stars,
        // and is cancelled; x1's signature fails, so it stays pending on the server.
        assertEquals(2, r.getJSONArray("aplicados").length());
        assertEquals("p2", r.getJSONArray("anulados").getString(0));
        assertEquals("confirmado", state("p1"));
        assertEquals("confirmado", state("b1"));
        assertEquals("anulado", state("p2"));
        assertEquals("pendiente", state("x1"));
        byte[] now = MemoryCardManager.readValidCard(card);
        // 100 stars minus p1's 30 leaves 70.
        assertEquals(70, SaveFormat.readUint32(now, Cards.SLOT + 2016));
        // The byte at SLOT+591 plus card id 8, the card b1 sends, now reads 1.
        assertEquals(1, now[Cards.SLOT + 591 + 8]);
        // Applied and cancelled orders are also written to pedidos-aplicados.json in the config
        // folder.
        JSONObject ledger = new JSONObject(new String(Files.readAllBytes(new File(app.dataStore.configDir, "pedidos-aplicados.json").toPath())));
        assertEquals("aplicado", ledger.getJSONObject("p1").getString("estado"));
        assertEquals("anulado", ledger.getJSONObject("p2").getString("estado"));
    }

    // The app ships no order key: no order applies.
    @Test public void withTheShippedKeyNoOrderApplies() throws Exception {
        signIn();
        server.addOrder(sign(keyPair(), order("p1", "sobre-partida", 30, 5)));
        // No orderKey is set here, so the client's own key does the checking; the freshly signed
        // order neither applies nor leaves pendiente.
        JSONObject r = store().syncAndApply(new VaultDirs(List.of("uno"), cardWithStars(100), new ArrayList(), new JSONObject()), false);
        assertEquals(0, r.getJSONArray("aplicados").length());
        assertEquals("pendiente", state("p1"));
    }

    // A report whose licence the server doesn't know comes back as a message and is not kept.
    @Test public void aReportTheServerRefusesSaysSo() throws Exception {
        String message = new ErrorReport(new byte[]{1, 2}, "registro", new JSONObject().put("descripcion", "se trabó"))
                .sendReport("lic-desconocida");
        assertNotNull(message);
        // The refusal comes back as the returned message rather than an exception, and the server
        // keeps no report.
        assertTrue(message.contains("sin-sesion"));
        assertTrue(server.reports.isEmpty());
    }

    // Job 5: coming back from the game sends the duel's diagnostic and the chosen deck slot; a
    // valid speedrun uploads its recording.
    @Test public void diagnosticsDeckSlotAndSpeedrunReachTheServer() throws Exception {
        MainActivity a = start();
        File profile = ModFiles.getProfileDir("uno", a);
        profile.mkdirs();
        // The duel diagnostic and chosen-deck files sit in mod uno's profile folder, which the
        // game-result handler reads when idPartida is uno.
        Files.write(new File(profile, "diagnostico-duelo.json").toPath(), "{\"sala\":\"s1\",\"rol\":2}".getBytes());
        Files.write(new File(profile, "baraja-elegida.txt").toPath(), "slot=3".getBytes());
        a.idPartida = "uno";
        // ActivityResultHandler kind 1 is the one onCreate registers for the game's result.
        new ActivityResultHandler(a, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent()));

        File run = ModFiles.getProfileDir(MainActivity.speedrunId(1), a);
        run.mkdirs();
        // The result file reports a valid run of 61000 ms; the 300-byte recording beside it is
        // what the server counts as bytes.
        Files.write(new File(run, "speedrun-resultado.txt").toPath(),
                "ms=61000\ncuadros=3660\nvalido=1\noriginal=1\ndisco=SLUS-01411\ndrop=1\n".getBytes());
        Files.write(new File(run, "speedrun.cfr").toPath(), new byte[300]);
        a.activeSlot = 1;
        // activeSlot 1 marks a level-1 speedrun, whose profile folder is speedrunId(1), speedrun.
        new ActivityResultHandler(a, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, null));

        // Uploads run off the main thread, so the test waits for all three to reach the server.
        waitFor(() -> server.diagnostics.size() == 1 && server.lastSlots.size() == 1 && server.speedruns.size() == 1);
        assertEquals("s1", server.diagnostics.get(0).getString("sala"));
        assertEquals("android", server.diagnostics.get(0).getString("plataforma"));
        assertEquals(Integer.valueOf(3), server.lastSlots.get("|uno"));
        assertEquals(61000, server.speedruns.get(0).getLong("ms"));
        assertEquals(300, server.speedruns.get(0).getInt("bytes"));
        // The page hears speedrunTermino with the upload outcome under subida.
        assertTrue(new JSONObject(esperar("Evento", "speedrunTermino")).getJSONObject("subida").getBoolean("ok"));
    }

    // Job 6: the update check on start raises "actualizacion" only for a newer versionCode, and sets ready, with no manifest too.
    @Test public void updateCheckTellsThePageOfANewerVersion() throws Exception {
        MainActivity without = start();
        // With no manifest on the server the check still sets ready and leaves newVersionInfo
        // null.
        waitFor(() -> without.ready);
        assertNull(without.newVersionInfo);

        File manifest = new File(folder, "android.json");
        Files.write(manifest.toPath(), "{\"versionCode\":1,\"version\":\"1.0\"}".getBytes());
        MainActivity same = start();
        waitFor(() -> same.ready);
        // versionCode 1 is not newer than the app's, so no update is announced.
        assertNull(same.newVersionInfo);

        Files.write(manifest.toPath(), "{\"versionCode\":99,\"version\":\"9.9\"}".getBytes());
        MainActivity older = start();
        // versionCode 99 is newer: the page gets actualizacion with version 9.9, and
        // newVersionInfo keeps the manifest.
        assertEquals("9.9", new JSONObject(esperar("Evento", "actualizacion")).getString("version"));
        assertTrue(older.ready);
        assertEquals(99, older.newVersionInfo.getInt("versionCode"));
    }

    // Sign-in goes to the stand-in, which refuses: the page still gets the login code, no session is kept.
    @Test public void signInIsRefusedAfterTheCodeIsShown() throws Exception {
        MainActivity a = start();
        ((JsBridge) shadowOf(a.web).getJavascriptInterface("FM")).llamar(7, "entrar", "[]");
        // The reply to call 7, made through the FM bridge's entrar method, comes back refused.
        JSONObject answer = new JSONObject(esperar("Resp", 7));
        assertFalse(answer.getBoolean("ok"));
        assertEquals("rechazado", answer.getString("error"));
        String code = new JSONObject(esperar("Evento", "codigoIngreso")).getString("codigo");
        // The login code is two groups of three characters from A to Z and 2 to 9, joined by a
        // hyphen.
        assertTrue(code.matches("[A-Z2-9]{3}-[A-Z2-9]{3}"));
        // The browser is sent to the sign-in address carrying that same code.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("/patreon/entrar?codigo=" + code));
        assertNull(a.cloud.getLicense());
    }
}
