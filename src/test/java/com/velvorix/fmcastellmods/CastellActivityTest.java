package com.velvorix.fmcastellmods;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.castell.bridge.Cards;
import app.castell.bridge.CloudSession;
import app.castell.bridge.CloudStore;
import app.castell.bridge.Crypto;
import app.castell.bridge.Localizer;
import app.castell.bridge.MemoryCardManager;
import app.mods.util.ModFiles;
import cloud.CloudServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLSurface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CastellActivityTest {
    Application app;
    File juego;
    File tarjeta;
    CloudServer nube;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Crypto.cachedKey = null;
        juego = new File(app.getFilesDir(), "juegos/fm.bin");
        juego.getParentFile().mkdirs();
        Files.write(juego.toPath(), new byte[]{1});
        tarjeta = new File(app.getFilesDir(), "datos/memory-cards/Mi mod.mcd");
        MemoryCardManager.saveCard(tarjeta, MemoryCardManager.createBlankCard());
    }

    @After public void tearDown() {
        if (nube != null) nube.stop();
        Localizer.assets = null;
        Localizer.tableCache.clear();
    }

    Intent lanzar() {
        return new Intent(app, CastellActivity.class).putExtra("juego", juego.getPath())
                .putExtra("tarjeta", tarjeta.getPath()).putExtra("id", "mod1").putExtra("nombre", "Mi mod");
    }

    Intent rival() {
        return lanzar().putExtra("redSala", "sala-7").putExtra("redModo", "rival").putExtra("redRol", 2)
                .putExtra("redServidor", "ws://127.0.0.1:9").putExtra("redPase", "p.A-1")
                .putExtra("redNombre", "Ana\u0007").putExtra("redRival", "Beto")
                .putExtra("redBarajas", "[\"ñ\"]").putExtra("redBarajaUltima", 2);
    }

    Map<String, String> entorno() throws Exception {
        Map<String, String> env = new HashMap<>();
        for (String linea : Files.readAllLines(new File(app.getFilesDir(), "environment.txt").toPath())) {
            int i = linea.indexOf('=');
            env.put(linea.substring(0, i), linea.substring(i + 1));
        }
        return env;
    }

    /** onDestroy termina con System.exit(0): se atrapa para que no cierre la corrida. */
    static boolean destruir(ActivityController<CastellActivity> c) {
        boolean[] salio = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) {
                salio[0] = status == 0;
                throw new SecurityException("System.exit");
            }
        });
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException esperado) {
        } finally {
            System.setSecurityManager(null);
        }
        return salio[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void plainLaunchWritesEnvironmentAndSeedsTheCard() throws Exception {
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class,
                lanzar().putExtra("nombre", "Mi\nmod")).setup().get();
        Map<String, String> env = entorno();
        assertEquals(juego.getPath(), env.get("CASTELL_DISC"));
        assertEquals("Mi mod · Duel Forge", env.get("CASTELL_WINDOW_TITLE"));
        assertEquals("mod1", env.get("CASTELL_MOD_ID"));
        assertEquals(ModFiles.getProfileDir("mod1", app).getAbsolutePath(), env.get("CASTELL_USER_DIR"));
        assertEquals(Localizer.currentLanguage, env.get("CASTELL_IDIOMA_APP"));
        assertEquals(a.memoryCardFile.getAbsolutePath(), env.get("CASTELL_MEMCARD1"));
        assertFalse(env.containsKey("CASTELL_PREMIOS"));
        for (String k : env.keySet()) assertTrue(k, k.startsWith("CASTELL_"));
        assertArrayEquals(MemoryCardManager.createBlankCard(), MemoryCardManager.readValidCard(a.memoryCardFile));
        assertEquals(tarjeta.getAbsolutePath(),
                new String(Files.readAllBytes(new File(a.memoryCardFile.getPath() + ".tarjeta").toPath()), StandardCharsets.UTF_8));
        assertFalse(a.isFinishing());
    }

    @Test public void sealedGameWithoutTheVaultKeyIsRefused() throws Exception {
        juego = new File(app.getFilesDir(), "juegos/fm.fmc");
        Files.write(juego.toPath(), new byte[]{1});
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, lanzar()).setup().get();
        assertTrue(a.modOpenFailed);
        assertTrue(a.isFinishing());
        assertEquals(Localizer.translate("No pude abrir el mod en este teléfono: quítalo y descárgalo de nuevo.",
                "Couldn't open the mod on this phone: remove it and download it again."),
                shadowOf(a).getResultIntent().getStringExtra("error"));
    }

    @Test public void onlineRivalLaunchSeedsTheDuelAndIsDiscardable() throws Exception {
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, rival()).setup().get();
        Map<String, String> env = entorno();
        assertEquals("sala-7", env.get("CASTELL_RIVAL_SALA"));
        assertEquals("2", env.get("CASTELL_RIVAL_ROL"));
        assertEquals("ws://127.0.0.1:9", env.get("CASTELL_RIVAL_SERVIDOR"));
        assertEquals("p.A-1", env.get("CASTELL_RIVAL_PASE"));
        assertEquals("Ana", env.get("CASTELL_RIVAL_MI_NOMBRE"));
        assertEquals("Beto", env.get("CASTELL_RIVAL_SU_NOMBRE"));
        assertEquals("[\"\\u00f1\"]", env.get("CASTELL_RIVAL_BARAJAS"));
        assertEquals("2", env.get("CASTELL_RIVAL_BARAJA_ULTIMA"));
        assertEquals("0", env.get("CASTELL_PREMIOS"));
        assertEquals("0", env.get("CASTELL_AUTOGUARDADO"));
        assertNull(env.get("CASTELL_RED_SALA"));
        assertTrue(a.duelStarted);
        assertTrue(new File(a.memoryCardFile.getPath() + ".descartar").exists());
    }

    @Test public void speedrunLaunchUsesItsOwnModAndCard() throws Exception {
        String promo = "Juega los mods en FM ARCADE MODS, y muchos otros más todavía";
        Intent i = new Intent(app, CastellActivity.class).putExtra("juego", juego.getPath()).putExtra("id", "fm")
                .putExtra("nombre", "Speedrun").putExtra("speedrun", 5).putExtra("speedrunPromo", promo);
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, i).setup().get();
        Map<String, String> env = entorno();
        File storage = ModFiles.getProfileDir("fm", app);
        assertEquals("1", env.get("CASTELL_SPEEDRUN"));
        assertEquals("1", env.get("CASTELL_SIN_TURBO"));
        assertEquals("Speedrun · Drop x5", env.get("CASTELL_WINDOW_TITLE"));
        assertEquals(promo.substring(0, 47), env.get("CASTELL_SPEEDRUN_PROMO"));
        assertEquals(new File(storage, "memcard1.mcd").getAbsolutePath(), env.get("CASTELL_MEMCARD1"));
        File mod = new File(env.get("CASTELL_DATA"));
        assertEquals(new File(storage, "castell-mod.json"), mod);
        JSONObject mundo = new JSONObject(new String(Files.readAllBytes(mod.toPath()), StandardCharsets.UTF_8));
        assertEquals("speedrun-x5", mundo.getJSONObject("mod").getString("id"));
        assertEquals(5, mundo.getJSONObject("economia").getJSONObject("multidrop").getInt("cartasPorDuelo"));
        assertNull(a.memoryCardFile);
    }

    @Test public void engineSaveReachesTheModCardAndDestroyEndsTheProcess() throws Exception {
        ActivityController<CastellActivity> c = Robolectric.buildActivity(CastellActivity.class, lanzar()).setup();
        CastellActivity a = c.get();
        byte[] guardada = Cards.withSave(3, 7);
        Files.write(a.memoryCardFile.toPath(), Crypto.instance.encrypt(guardada));
        a.cardWatcher.onEvent(FileObserver.CLOSE_WRITE, "memcard1.mcd");
        a.cardWatcher.onEvent(FileObserver.CLOSE_WRITE, "memcard1.mcd");
        // Se guarda 1,5 s después, no antes.
        assertArrayEquals(MemoryCardManager.createBlankCard(), MemoryCardManager.readValidCard(tarjeta));
        long fin = System.currentTimeMillis() + 6000;
        while (!Arrays.equals(guardada, MemoryCardManager.readValidCard(tarjeta)) && System.currentTimeMillis() < fin) {
            Thread.sleep(100);
        }
        assertArrayEquals(guardada, MemoryCardManager.readValidCard(tarjeta));
        assertTrue(a.memoryCardFile.exists());
        assertTrue(destruir(c));
        // Al cerrar, el memcard vuelve a su tarjeta y se suelta.
        assertFalse(a.memoryCardFile.exists());
        assertArrayEquals(guardada, MemoryCardManager.readValidCard(tarjeta));
    }

    @Test public void leftoverWithoutItsMarkGoesBackToTheModCardItIsSeededFrom() throws Exception {
        byte[] quedo = Cards.withSave(3, 7);
        MemoryCardManager.saveCard(new File(ModFiles.getProfileDir("mod1", app), "memcard1.mcd"), quedo);
        File propia = new File(app.getFilesDir(), "datos/memory-cards/Propia.mcd");
        MemoryCardManager.saveCard(propia, MemoryCardManager.createBlankCard());
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class,
                lanzar().putExtra("tarjetaPropia", propia.getPath())).setup().get();
        assertArrayEquals(quedo, MemoryCardManager.readValidCard(tarjeta));
        assertArrayEquals(quedo, MemoryCardManager.readValidCard(a.memoryCardFile));
        assertArrayEquals(MemoryCardManager.createBlankCard(), MemoryCardManager.readValidCard(propia));
    }

    @Test public void discardableDuelSavesNothing() throws Exception {
        ActivityController<CastellActivity> c = Robolectric.buildActivity(CastellActivity.class, rival()).setup();
        CastellActivity a = c.get();
        Files.write(a.memoryCardFile.toPath(), Crypto.instance.encrypt(Cards.withSave(3, 7)));
        a.cardWatcher.onEvent(FileObserver.CLOSE_WRITE, "memcard1.mcd");
        assertNull(a.pendingTask);
        assertTrue(destruir(c));
        assertFalse(a.memoryCardFile.exists());
        assertFalse(new File(a.memoryCardFile.getPath() + ".descartar").exists());
        assertArrayEquals(MemoryCardManager.createBlankCard(), MemoryCardManager.readValidCard(tarjeta));
    }

    @Test public void backAsksBeforeQuittingAndGamepadBackIsButtonB() {
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, lanzar()).setup().get();
        SDLSurface surface = buscar(a.getWindow().getDecorView(), SDLSurface.class);
        int[] tecla = {0};
        surface.setFocusable(true);
        surface.requestFocus();
        surface.setOnKeyListener((v, code, e) -> { tecla[0] = code; return true; });
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 1, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, tecla[0]);
        assertNull(ShadowDialog.getLatestDialog());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(Localizer.translate("Seguir jugando", "Keep playing"), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().hasExtra("error"));
    }

    static <T> T buscar(View v, Class<T> tipo) {
        if (tipo.isInstance(v)) return tipo.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = buscar(((ViewGroup) v).getChildAt(i), tipo);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Mensaje 0x8001 del motor: abre el diálogo de reporte y lo llena. */
    AlertDialog reportar(CastellActivity a, String texto) {
        assertTrue(a.onUnhandledMessage(0x8001, null));
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(a.screenshotTaken);
        EditText campo = buscar(d.getWindow().getDecorView(), EditText.class);
        campo.setText("corto");
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        campo.setText(texto);
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        return d;
    }

    void nube() throws Exception {
        nube = new CloudServer(0, new File(app.getFilesDir(), "api"));
        System.setProperty("fmcastell.api", nube.url());
    }

    @Test public void reportIsSentWithTheEngineLog() throws Exception {
        nube();
        nube.sessions.put("lic-1", "ana");
        new CloudSession(new CloudStore(app)).save("lic-1", new JSONObject().put("usuario", "ana"));
        File registro = new File(ModFiles.getProfileDir("mod1", app), "registro-motor.txt");
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, lanzar()).setup().get();
        Files.write(registro.toPath(), "motor: listo".getBytes(StandardCharsets.UTF_8));
        AlertDialog d = reportar(a, "  se trabó al invocar  ");
        // Un segundo mensaje no toma otra captura ni abre otro diálogo.
        a.onUnhandledMessage(0x8001, null);
        idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String enviado = Localizer.translate("¡Reporte enviado! Gracias por ayudar a mejorar el mod.",
                "Report sent! Thanks for helping improve the mod.");
        long fin = System.currentTimeMillis() + 10000;
        while (!enviado.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < fin) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(enviado, ShadowToast.getTextOfLatestToast());
        assertEquals(1, nube.reports.size());
        JSONObject r = nube.reports.get(0);
        assertEquals("ana", r.getString("usuario"));
        assertEquals("motor: listo", r.getString("registro"));
        assertTrue(r.has("captura"));
        assertEquals("se trabó al invocar", r.getJSONObject("reporte").getString("descripcion"));
        assertEquals("mod1", r.getJSONObject("reporte").getJSONObject("mod").getString("id"));
        assertFalse(a.screenshotTaken);
    }

    @Test public void reportWithoutSessionIsRefusedAndCancelAllowsAnother() throws Exception {
        nube();
        CastellActivity a = Robolectric.buildActivity(CastellActivity.class, lanzar()).setup().get();
        AlertDialog d = reportar(a, "se trabó al invocar");
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.screenshotTaken);
        d = reportar(a, "se trabó al invocar");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Localizer.translate("Entra con Patreon para mandar reportes.", "Log in with Patreon to send reports."),
                ShadowToast.getTextOfLatestToast());
        assertFalse(a.screenshotTaken);
        Thread.sleep(300);
        assertTrue(nube.reports.isEmpty());
    }
}
