/*
 * Tests MainActivity by driving it the way its page does. Before each test, a CloudServer is built
 * over a fresh temporary folder and the app is pointed at it through fmcastell.api. Each test then
 * builds the activity and calls the FM bridge. Answers and events are read back from the scripts
 * that PaginaSombra records. Intents the app starts are inspected on the shadow activity, and
 * their results are returned with receiveResult to check the events that follow. Teardown stops
 * the activity and the server and restores the translator's static state.
 */
package com.velvorix.fmcastellmods;

import static org.junit.Assert.*;
import static com.velvorix.fmcastellmods.PaginaSombra.esperar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.castell.bridge.Cards;
import app.castell.bridge.JsBridge;
import app.castell.bridge.Localizer;
import app.castell.bridge.MemoryCardManager;
import app.castell.bridge.ScreenFlagAcquire;
import app.castell.bridge.ScreenFlagRelease;
import app.mods.util.ModFiles;
import cloud.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaginaSombra.class)
public class MainActivityTest {
    /**
     * The mod.json used by both helpers names the game file juego.bin and the data file
     * datos.json. The helpers write those files beside it.
     */
    static final String MOD = "{\"nombre\":\"Mi Mod\",\"juego\":\"juego.bin\",\"datos\":\"datos.json\"}";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File carpeta;
    CloudServer nube;
    ActivityController<MainActivity> control;
    MainActivity app;
    JsBridge pagina;
    /**
     * Last call id used; each llamar takes the next one, so ids stay unique within a test.
     */
    int siguiente;
    /**
     * The translator's language before the test, read when the test object is built and put back
     * in cerrar.
     */
    final String idioma = Localizer.currentLanguage;

    @Before public void arrancar() throws Exception {
        carpeta = tmp.newFolder();
        // The server folder needs a mods subfolder, where paqueteEnLaNube and the sealed-package
        // test put catalogue entries and packages.
        new File(carpeta, "mods").mkdirs();
        nube = new CloudServer(0, carpeta);
        System.setProperty("fmcastell.api", nube.url());
        // The list is static and esperar returns the first match, so without clearing, a Resp with
        // the same id from an earlier test could be taken.
        PaginaSombra.scripts.clear();
        control = Robolectric.buildActivity(MainActivity.class).setup();
        app = control.get();
        pagina = (JsBridge) shadowOf(app.web).getJavascriptInterface("FM");
    }

    @After public void cerrar() {
        control.pause().stop().destroy();
        nube.stop();
        // la app dejó sus tablas de idioma: las pruebas siguientes empiezan sin ellas
        Localizer.currentLanguage = idioma;
        Localizer.assets = null;
        Localizer.tableCache.clear();
    }

    /**
     * Sends one call, then idles the looper until the page has the Resp with this id. If it never
     * comes, the test fails when esperar's wait runs out.
     */
    JSONObject llamar(String metodo, String args) throws Exception {
        int id = ++siguiente;
        pagina.llamar(id, metodo, args);
        return new JSONObject(esperar("Resp", id));
    }

    /**
     * Puts a mod straight into the app's mods folder, with no download. It writes the given
     * mod.json and an empty datos.json, then returns the folder.
     */
    File instalado(String id, String modJson) throws Exception {
        File dir = new File(app.dataStore.modsDir, id);
        dir.mkdirs();
        Files.write(new File(dir, "mod.json").toPath(), modJson.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "datos.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /**
     * Publishes a mod on the server: a catalogue entry mods/<id>.json and an archive
     * mods/<id>.zip. The archive holds MOD, datos.json and the game as juego.bin, all under an
     * <id>/ folder.
     */
    void paqueteEnLaNube(String id, byte[] juego) throws Exception {
        Files.write(new File(carpeta, "mods/" + id + ".json").toPath(), "{\"nombre\":\"Mi Mod\"}".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            String[][] entradas = {{"mod.json", MOD}, {"datos.json", "{}"}};
            for (String[] e : entradas) {
                out.putNextEntry(new ZipEntry(id + "/" + e[0]));
                out.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry(id + "/juego.bin"));
            out.write(juego);
        }
        Files.write(new File(carpeta, "mods/" + id + ".zip").toPath(), zip.toByteArray());
    }

    boolean pantallaEncendida() {
        return (app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * A GET request for the given url, just enough for the WebViewClient's interception to serve
     * it.
     */
    static WebResourceRequest pedido(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test public void arrancaConLaPaginaYElPuenteContesta() throws Exception {
        assertEquals("https://appassets.androidplatform.net/app/index.html", shadowOf(app.web).getLastLoadedUrl());
        // The page comes from the WebViewClient's interception, and its html calls the bridge
        // through FM.llamar.
        WebResourceResponse pagina = shadowOf(app.web).getWebViewClient().shouldInterceptRequest(app.web, pedido(shadowOf(app.web).getLastLoadedUrl()));
        assertEquals("text/html", pagina.getMimeType());
        assertTrue(new String(pagina.getData().readAllBytes(), StandardCharsets.UTF_8).contains("FM.llamar("));
        // al crearse, la app da sus tablas de idioma al traductor
        Localizer.currentLanguage = "pt";
        assertEquals("Falta o jogo.", Localizer.translate("Falta el juego.", "The game is missing."));
        // las imágenes de un mod instalado salen de /mods/<id>/
        Files.write(new File(instalado("mimod", MOD), "portada.png").toPath(), new byte[]{1, 2, 3});
        WebResourceResponse imagen = shadowOf(app.web).getWebViewClient().shouldInterceptRequest(app.web, pedido("https://appassets.androidplatform.net/mods/mimod/portada.png"));
        assertEquals("image/png", imagen.getMimeType());
        assertArrayEquals(new byte[]{1, 2, 3}, imagen.getData().readAllBytes());

        // Setting a preference answers with a non-empty object, and a later call without args
        // returns the stored value.
        assertTrue(llamar("preferencias", "[{\"calidad\":\"baja\"}]").length() > 0);
        assertEquals("baja", llamar("preferencias", "[]").getString("calidad"));
        // args que no son JSON llegan como []
        JSONObject sinArgs = llamar("subirPartida", "{roto");
        assertFalse(sinArgs.getBoolean("ok"));
        // With [] in place of the broken args, the error text must contain a 0.
        assertTrue(sinArgs.getString("error"), sinArgs.getString("error").contains("0"));
        // An unknown mod id and an unknown method both answer with ok false.
        JSONObject fallo = llamar("jugar", "[\"nohay\"]");
        assertFalse(fallo.getBoolean("ok"));
        assertTrue(fallo.getString("error").length() > 0);
        assertFalse(llamar("volar", "[]").getBoolean("ok"));
    }

    @Test public void instalaUnModLoJuegaYAlVolverAvisaTermino() throws Exception {
        // A 300000-byte game with one marked byte, so the installed copy must match byte for byte.
        byte[] juego = new byte[300000];
        juego[7] = 9;
        paqueteEnLaNube("mimod", juego);
        JSONObject mod = llamar("catalogo", "[]").getJSONArray("mods").getJSONObject(0);
        assertFalse(mod.getBoolean("instalado"));

        assertTrue(llamar("instalar", "[\"mimod\"]").getBoolean("ok"));
        // esperar returns the first progreso event. It must be for the package, and its total must
        // equal the size the catalogue listed.
        JSONObject progreso = new JSONObject(esperar("Evento", "progreso"));
        assertTrue(progreso.getBoolean("paquete"));
        assertEquals(mod.getLong("tamano"), progreso.getLong("total"));
        // The game is read back through the app's vault, the way the app reads mod files, rather
        // than as a raw file.
        assertArrayEquals(juego, app.vault.readModFile(new File(app.dataStore.modsDir, "mimod/juego.bin")));
        // After install, the hold count is 0 and the window no longer keeps the screen on.
        assertEquals(0, app.selectedSlot);
        assertFalse(pantallaEncendida());

        // Playing starts CastellActivity for a result with the game path, an existing card file
        // and the mod's name. It also records the mod in idPartida.
        assertTrue(llamar("jugar", "[\"mimod\"]").getBoolean("ok"));
        ShadowActivity.IntentForResult lanzado = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CastellActivity.class.getName(), lanzado.intent.getComponent().getClassName());
        assertTrue(lanzado.intent.getStringExtra("juego").endsWith("mimod/juego.bin"));
        assertTrue(new File(lanzado.intent.getStringExtra("tarjeta")).isFile());
        assertEquals("Mi Mod", lanzado.intent.getStringExtra("nombre"));
        assertEquals("mimod", app.idPartida);

        // Even with RESULT_OK, the error extra reaches the page in the termino event, and
        // idPartida is cleared.
        shadowOf(app).receiveResult(lanzado.intent, Activity.RESULT_OK, new Intent().putExtra("error", "se colgó"));
        JSONObject termino = new JSONObject(esperar("Evento", "termino"));
        assertEquals("mimod", termino.getString("id"));
        assertEquals("se colgó", termino.getString("error"));
        assertNull(app.idPartida);
    }

    @Test public void elDueloEnLineaPasaPorElControlDelMazo() throws Exception {
        instalado("mimod", MOD);
        // A card whose save holds the deck 1, 1, 1, 1 is refused for an online room. The error
        // mentions 4, and no game is started.
        File card = MemoryCardManager.buildCardFile(app.dataStore, "mimod", "Mi Mod");
        MemoryCardManager.saveCard(card, Cards.withSave(1, Cards.deck(1, 1, 1, 1)));
        JSONObject rechazado = llamar("jugar", "[\"mimod\", {\"sala\":\"s1\"}]");
        assertFalse(rechazado.getBoolean("ok"));
        assertTrue(rechazado.getString("error"), rechazado.getString("error").contains("4"));
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        // With an empty deck, the same room is accepted: it reaches the game as redSala, and
        // matchId names the mod.
        MemoryCardManager.saveCard(card, Cards.withSave(1, Cards.deck()));
        assertTrue(llamar("jugar", "[\"mimod\", {\"sala\":\"s1\"}]").getBoolean("ok"));
        assertEquals("s1", shadowOf(app).getNextStartedActivityForResult().intent.getStringExtra("redSala"));
        assertEquals("mimod", app.matchId);
        // el juego anota la sala cuando empieza el duelo
        File perfil = ModFiles.getProfileDir("mimod", app);
        perfil.mkdirs();
        // Nothing is called after writing this file, so the empezo event must come from the app
        // picking up the file by itself.
        Files.write(new File(perfil, "en-linea-duelo.txt").toPath(), "sala=s1".getBytes(StandardCharsets.UTF_8));
        JSONObject empezo = new JSONObject(esperar("Evento", "empezo"));
        assertEquals("s1", empezo.getString("sala"));
        assertTrue(empezo.getBoolean("duelo"));
    }

    @Test public void elSpeedrunDevuelveSuResultado() throws Exception {
        // With the args [5, false], the app plays the mod installed as speedrun-x5, passes 5 as
        // the speedrun extra, and uses the game named in that mod.json.
        instalado("speedrun-x5", "{\"nombre\":\"FM\",\"juego\":\"fm.bin\"}");
        assertTrue(llamar("speedrun", "[5, false]").getBoolean("ok"));
        ShadowActivity.IntentForResult lanzado = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(5, lanzado.intent.getIntExtra("speedrun", 0));
        assertTrue(lanzado.intent.getStringExtra("juego").endsWith("speedrun-x5/fm.bin"));
        File perfil = ModFiles.getProfileDir("speedrun-x5", app);
        perfil.mkdirs();
        // The result and split files are written before the game returns. The event then carries
        // drop 5, the splits 1000 and 2500 as numbers, and the result with ms 61000 and valido 1
        // read as true.
        Files.write(new File(perfil, "speedrun-resultado.txt").toPath(), "ms=61000\nvalido=1\noriginal=0\ndrop=5".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(perfil, "speedrun-splits.txt").toPath(), "1000\n2500\n".getBytes(StandardCharsets.UTF_8));

        shadowOf(app).receiveResult(lanzado.intent, Activity.RESULT_OK, new Intent());
        JSONObject fin = new JSONObject(esperar("Evento", "speedrunTermino"));
        assertEquals(5, fin.getInt("drop"));
        assertEquals("[1000,2500]", fin.getJSONArray("splits").toString());
        assertEquals(61000, fin.getJSONObject("resultado").getLong("ms"));
        assertTrue(fin.getJSONObject("resultado").getBoolean("valido"));
        // The run's active slot is cleared once its result is handled.
        assertNull(app.activeSlot);
    }

    @Test public void elSelectorDeImagenesContestaALaPagina() {
        Uri[][] elegida = new Uri[1][];
        // Returning true means the app takes the chooser. It starts a GET_CONTENT picker, hands
        // the chosen uri to the callback as a one-element array, then drops fileCallback.
        assertTrue(shadowOf(app.web).getWebChromeClient().onShowFileChooser(app.web, v -> elegida[0] = v, null));
        ShadowActivity.IntentForResult pedido = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.getAction());
        Uri foto = Uri.parse("content://fotos/1");
        shadowOf(app).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(foto));
        assertArrayEquals(new Uri[]{foto}, elegida[0]);
        assertNull(app.fileCallback);
    }

    @Test public void laPantallaQuedaEncendidaMientrasHayaPedidos() throws Exception {
        // un paquete sellado (.fmc) no se abre sin la llave del cofre (sin cuenta)
        Files.write(new File(carpeta, "mods/mimod.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        byte[] sellado = new byte[100];
        // Only the first four bytes are set; the other 96 stay zero.
        System.arraycopy("FMCP".getBytes(StandardCharsets.US_ASCII), 0, sellado, 0, 4);
        Files.write(new File(carpeta, "mods/mimod.fmc").toPath(), sellado);
        // One hold is taken directly: the count becomes 1 and the screen stays on. The failed
        // install must leave it exactly that way, with nothing installed.
        new ScreenFlagAcquire(app, null).invokeSuspend(Unit.INSTANCE);
        JSONObject fallo = llamar("instalar", "[\"mimod\"]");
        assertFalse(fallo.getBoolean("ok"));
        assertNull(app.cloud.getInstalledMod("mimod"));
        assertEquals(1, app.selectedSlot);
        assertTrue(pantallaEncendida());
        // Releasing that single hold brings the count back to 0 and clears the screen flag.
        new ScreenFlagRelease(app, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(0, app.selectedSlot);
        assertFalse(pantallaEncendida());
    }
}
