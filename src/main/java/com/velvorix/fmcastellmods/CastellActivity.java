package com.velvorix.fmcastellmods;

import app.mods.util.ModFiles;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import tasks.SaveTask;

import app.castell.bridge.MemoryCardManager;
import app.castell.bridge.QuitClickListener;
import app.castell.bridge.ReportFunction;
import app.castell.bridge.SaveFileObserver;
import app.castell.bridge.McdFileReader;
import app.castell.bridge.KeyVault;
import app.castell.bridge.AppStorage;
import app.castell.bridge.ResultHandler;
import app.castell.bridge.Localizer;
import app.castell.bridge.Crypto;
import app.castell.bridge.PixelCopyCallback;
import app.castell.bridge.JoinFormatter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

/**
 * Actividad del motor: prepara el entorno del juego (variables CASTELL_*),
 * siembra la tarjeta de memoria y arranca SDL.
 */
public final class CastellActivity extends SDLActivity {

    public static final int DEFAULT_SAVE_DELAY_MS;

    static {
        DEFAULT_SAVE_DELAY_MS = 0;
    }

    public final ScheduledThreadPoolExecutor executor;
    public ScheduledFuture<?> pendingTask;

    public File cardFile;         // la tarjeta del mod
    public File customCardFile;   // tarjeta propia del jugador (opcional)
    public File memoryCardFile;   // el memcard1.mcd que usa el juego
    public boolean exited;
    public boolean modOpenFailed;
    // Duelo en línea descartable: al cerrar se borra la tarjeta en vez de copiarla.
    public boolean duelStarted;
    // Captura de pantalla para el reporte ya pedida.
    public boolean screenshotTaken;
    // Vigila los cambios del memcard mientras se juega.
    public SaveFileObserver cardWatcher;

    /** Hora en que se creó la actividad. */
    public final long startTime;

    public CastellActivity() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
        // Al apagarse no se corren las tareas demoradas, y lo cancelado sale de la cola.
        pool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        pool.setRemoveOnCancelPolicy(true);
        executor = pool;
        startTime = System.currentTimeMillis();
    }

    @Override
    public final String[] getLibraries() {
        return new String[]{"SDL3", "main"};
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            File habitacion = new File(getFilesDir(), "datos");
            File casa = new File(habitacion, "config");
            casa.mkdirs();
            new File(habitacion, "mods").mkdirs();
            new File(habitacion, "memory-cards").mkdirs();
            new File(getCacheDir(), "juego");
            Crypto.keyFile = new File(casa, "llave-partida.bin");
            Crypto.backupFile = new File(casa, "tarjetas-selladas.txt");
        } catch (Exception ignorado) { }
        Localizer.assets = getAssets();

        String game = getIntent().getStringExtra("juego");
        String card = getIntent().getStringExtra("tarjeta");
        String modId = getIntent().getStringExtra("id");
        if (modId == null) modId = "mod";
        // Un duelo en línea no se reabre si la actividad se recrea o viene del historial.
        boolean redCortada = getIntent().getStringExtra("redSala") != null
                && !getIntent().getStringExtra("redSala").trim().isEmpty()
                && (savedInstanceState != null
                || (getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);

        if (game != null && !redCortada) {
            File storage = ModFiles.getProfileDir(modId, this);
            storage.mkdirs();
            // El nombre del juego queda en una sola línea.
            String playerName = getIntent().getStringExtra("nombre");
            if (playerName != null) {
                playerName = playerName.replaceAll("[\\r\\n]+", " ").trim();
                if (playerName.isEmpty()) playerName = null;
            }

            LinkedHashMap<String, String> envMap = new LinkedHashMap<>();
            envMap.put("CASTELL_DISC", game);
            envMap.put("CASTELL_USER_DIR", storage.getAbsolutePath());
            envMap.put("CASTELL_WINDOW_TITLE",
                    playerName != null ? playerName + " · Duel Forge" : "Duel Forge");
            envMap.put("CASTELL_TOUCH", "auto");
            String licencia = getIntent().getStringExtra("licencia");
            if (licencia != null && !licencia.trim().isEmpty()) {
                envMap.put("CASTELL_LICENCIA", licencia);
            }
            envMap.put("CASTELL_MOD_ID", modId);
            envMap.put("CASTELL_TIENDA_LAUNCHER", "1");

            String redRival = getIntent().getStringExtra("redSala");
            if (redRival != null && !redRival.trim().isEmpty()) {
                if ("rival".equals(getIntent().getStringExtra("redModo"))) {
                    // Duelo en línea contra un rival (modo `rival`).
                    int rolR = getIntent().getIntExtra("redRol", 1);
                    if (rolR != 2 && rolR != 3) rolR = 1;
                    envMap.put("CASTELL_RIVAL_SALA", redRival);
                    envMap.put("CASTELL_RIVAL_ROL", String.valueOf(rolR));
                    String redSrv = getIntent().getStringExtra("redServidor");
                    if (redSrv != null && !redSrv.trim().isEmpty()) {
                        envMap.put("CASTELL_RIVAL_SERVIDOR", redSrv);
                    }
                    // El pase solo se siembra fuera del rol 3, y solo si tiene el formato esperado.
                    if (rolR != 3) {
                        String redPaseR = getIntent().getStringExtra("redPase");
                        if (redPaseR != null && redPaseR.matches("^[A-Za-z0-9_.-]{1,600}$")) {
                            envMap.put("CASTELL_RIVAL_PASE", redPaseR);
                        }
                    }
                    String miNombre = sanearTitulo(getIntent().getStringExtra("redNombre"));
                    if (miNombre != null) {
                        envMap.put("CASTELL_RIVAL_MI_NOMBRE", miNombre);
                    }
                    String suNombre = sanearTitulo(getIntent().getStringExtra("redRival"));
                    if (suNombre != null) {
                        envMap.put("CASTELL_RIVAL_SU_NOMBRE", suNombre);
                    }
                    String miFoto = getIntent().getStringExtra("redMiFoto");
                    if (miFoto != null && !miFoto.trim().isEmpty()
                            && new File(miFoto).isFile()) {
                        envMap.put("CASTELL_RIVAL_MI_FOTO", miFoto);
                    }
                    String suFoto = getIntent().getStringExtra("redSuFoto");
                    if (suFoto != null && !suFoto.trim().isEmpty()
                            && new File(suFoto).isFile()) {
                        envMap.put("CASTELL_RIVAL_SU_FOTO", suFoto);
                    }
                    // Un duelo de red no da premios ni autoguarda.
                    envMap.put("CASTELL_PREMIOS", "0");
                    envMap.put("CASTELL_AUTOGUARDADO", "0");
                    if (rolR != 3) {
                        putRivalDeck(envMap);
                    }
                    // Reglas de la partida, con los caracteres fuera de ASCII imprimible escapados.
                    String redSkillsRival = getIntent().getStringExtra("redReglas");
                    if (redSkillsRival != null && !redSkillsRival.trim().isEmpty()
                            && rolR != 3) {
                        StringBuilder limpio = new StringBuilder();
                        for (char c : redSkillsRival.toCharArray()) {
                            if (c >= 0x20 && c < 0x7f) limpio.append(c);
                            else limpio.append(String.format("\\u%04x", (int) c));
                        }
                        envMap.put("CASTELL_RED_REGLAS", limpio.toString());
                    }
                    duelStarted = true;
                } else {
                    // Duelo en línea persona a persona.
                    int rolRed = getIntent().getIntExtra("redRol", 1);
                    envMap.put("CASTELL_RED_SALA", redRival);
                    envMap.put("CASTELL_RED_ROL", String.valueOf(rolRed));
                    String redSrv = getIntent().getStringExtra("redServidor");
                    if (redSrv != null && !redSrv.trim().isEmpty()) {
                        envMap.put("CASTELL_RED_SERVIDOR", redSrv);
                    }
                    int espera = getIntent().getIntExtra("redEspera", 0);
                    if (espera > 0) {
                        envMap.put("CASTELL_RED_ESPERA", String.valueOf(espera));
                    }
                    String rivalNombre = sanearNombre(getIntent().getStringExtra("redRival"));
                    if (rivalNombre != null) {
                        envMap.put("CASTELL_RED_RIVAL", rivalNombre);
                    }
                    String propioNombre = sanearNombre(getIntent().getStringExtra("redNombre"));
                    if (propioNombre != null) {
                        envMap.put("CASTELL_RED_NOMBRE", propioNombre);
                    }
                    String redPase = getIntent().getStringExtra("redPase");
                    if (redPase != null && redPase.matches("^[A-Za-z0-9_.-]{1,600}$")) {
                        envMap.put("CASTELL_RED_PASE", redPase);
                    }
                    boolean lockstep = "lockstep".equals(getIntent().getStringExtra("redModo"));
                    if (rolRed != 3 && !lockstep) {
                        envMap.put("CASTELL_ARMAR_MAZO", "30");
                    }
                    if (lockstep) {
                        envMap.put("CASTELL_RED_VISTA_JUEGO", "1");
                        if (rolRed != 3) {
                            envMap.put("CASTELL_RED_PREVIO_SELECTOR", "1");
                        }
                        String miFoto = getIntent().getStringExtra("redMiFoto");
                        if (miFoto != null && !miFoto.trim().isEmpty()
                                && new File(miFoto).isFile()) {
                            envMap.put("CASTELL_RIVAL_MI_FOTO", miFoto);
                        }
                        String suFoto = getIntent().getStringExtra("redSuFoto");
                        if (suFoto != null && !suFoto.trim().isEmpty()
                                && new File(suFoto).isFile()) {
                            envMap.put("CASTELL_RIVAL_SU_FOTO", suFoto);
                        }
                        envMap.put("CASTELL_PREMIOS", "0");
                        envMap.put("CASTELL_AUTOGUARDADO", "0");
                        if (rolRed != 3) {
                            putRivalDeck(envMap);
                        }
                        duelStarted = true;
                    }
                    String redReglas = getIntent().getStringExtra("redReglas");
                    if (redReglas != null && !redReglas.trim().isEmpty()
                            && rolRed != 3) {
                        StringBuilder limpio = new StringBuilder();
                        for (char c : redReglas.toCharArray()) {
                            if (c >= 0x20 && c < 0x7f) limpio.append(c);
                            else limpio.append(String.format("\\u%04x", (int) c));
                        }
                        envMap.put("CASTELL_RED_REGLAS", limpio.toString());
                    }
                    // Copia la música del modo en línea desde los assets si falta o cambió
                    // de tamaño; si la copia falla, el modo queda sin esa música.
                    try {
                        File pista = new File(getFilesDir(),
                                "musica-duelo-en-linea.cmus");
                        try (InputStream src = getAssets().open(
                                "app/musica-duelo-en-linea.cmus")) {
                            if (!pista.exists()
                                    || pista.length() != src.available()) {
                                try (FileOutputStream dst = new FileOutputStream(pista)) {
                                    byte[] buffer = new byte[8192];
                                    int leidos;
                                    while ((leidos = src.read(buffer)) >= 0) {
                                        dst.write(buffer, 0, leidos);
                                    }
                                }
                            }
                        }
                        envMap.put("CASTELL_MUSICA_EN_LINEA",
                                pista.getAbsolutePath());
                    } catch (Exception ignorado) { }
                }
            }

            new File(storage, "patreon-cartel.txt").delete();

            // Modo speedrun: memcard y mod.json propios de la corrida.
            int drop = getIntent().getIntExtra("speedrun", 0);
            if (Arrays.asList(new Integer[]{1, 5, 15}).contains(drop)) {
              for (String viejo : Arrays.asList(new String[]{"memcard1.mcd",
                      "speedrun-resultado.txt", "speedrun.cfr"})) {
                new File(storage, viejo).delete();
              }
              File mod = new File(storage, "castell-mod.json");
              String idSkill = drop > 1 ? ("speedrun-x" + drop) : "speedrun";
              String mundo = drop > 1
                ? "{\"version\":1,\"mod\":{\"id\":\"" + idSkill + "\",\"nombre\":\"Yu-Gi-Oh! Forbidden Memories\"},\"economia\":{\"multidrop\":{\"activo\":true,\"cartasPorDuelo\":" + drop + "}}}"
                : "{\"version\":1,\"mod\":{\"id\":\"speedrun\",\"nombre\":\"Yu-Gi-Oh! Forbidden Memories\"}}";
              FilesKt.writeText(mod, mundo, Charsets.UTF_8);
              envMap.put("CASTELL_DATA", mod.getAbsolutePath());
              envMap.put("CASTELL_MEMCARD1", new File(storage, "memcard1.mcd").getAbsolutePath());
              envMap.put("CASTELL_SPEEDRUN", "1");
              envMap.put("CASTELL_SIN_TURBO", "1");
              envMap.put("CASTELL_WINDOW_TITLE", "Speedrun · "
                + (drop > 1 ? ("Drop x" + drop) : "Drop original"));
              String promoCorrida = getIntent().getStringExtra("speedrunPromo");
              if (promoCorrida != null) {
                envMap.put("CASTELL_SPEEDRUN_PROMO",
                        promoCorrida.length() > 47 ? promoCorrida.substring(0, 47) : promoCorrida);
              }
              String avisoCorrida = getIntent().getStringExtra("speedrunAviso");
              if (avisoCorrida != null) {
                envMap.put("CASTELL_SPEEDRUN_AVISO",
                        avisoCorrida.length() > 199 ? avisoCorrida.substring(0, 199) : avisoCorrida);
              }
            }

            envMap.put("CASTELL_PREFERENCIAS",
                    new File(ModFiles.getGameDataDir(this), "preferencias-motor.txt").getAbsolutePath());
            envMap.put("CASTELL_TACTIL_POSICIONES",
                    new File(ModFiles.getGameDataDir(this), "tactil-posiciones.txt").getAbsolutePath());
            envMap.put("CASTELL_TACTIL_REPORTE", "1");

            // Calidad de gráficos y medidor según las preferencias de la app
            // (claves válidas: alta/media/baja/minima).
            JSONObject prefs = Crypto.savePreferences(this, null);
            envMap.put("CASTELL_IDIOMA_APP", Localizer.currentLanguage);
            String cal = prefs.optString("calidad");
            if (cal.length() == 0) {
                cal = prefs.optBoolean("rendimiento", false) ? "baja" : "auto";
            }
            if (Arrays.asList(new String[]{"alta", "media", "baja", "minima"}).contains(cal)) {
                envMap.put("CASTELL_CALIDAD", cal);
            }
            if (prefs.optBoolean("medidor", false)) {
                envMap.put("CASTELL_MEDIDOR", "1");
            }
            String datos = getIntent().getStringExtra("datosMod");
            if (datos != null && new File(datos).isFile()) {
                envMap.put("CASTELL_DATA", datos);
            }
            // Solo en compilaciones depurables: `paquetePrueba` extrae un paquete
            // de mod a la carpeta de mods.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                String paquetePrueba = getIntent().getStringExtra("paquetePrueba");
                if (paquetePrueba != null) {
                    String nota;
                    try {
                        File archivo = new File(paquetePrueba);
                        File destino = new File(storage, "mods");
                        KeyVault vaultPrueba = new KeyVault(new AppStorage(this));
                        try (McdFileReader extractor =
                                     new McdFileReader(archivo, new ResultHandler(2, vaultPrueba))) {
                            List extraidos = ModFiles.extractZip(
                                    extractor, destino, vaultPrueba, extractor.name);
                            nota = "carpetas " + extraidos;
                        }
                    } catch (Exception ex) {
                        nota = "error " + ex.getMessage();
                    }
                    Log.i("FMCastell",
                            "Castell Engine: paquete de prueba " + paquetePrueba + " → " + nota);
                }
            }
            // Por cada mod instalado con `textures` se prende CASTELL_MOD_<ID>;
            // sin `id` se usa el nombre de la carpeta.
            File mundo = new File(storage, "mods");
            File[] carpetas = mundo.listFiles();
            if (carpetas != null) {
                for (File carpeta : carpetas) {
                    String idMod = null;
                    try {
                        JSONObject modJson =
                                new JSONObject(FilesKt.readText(new File(carpeta, "mod.json"), Charsets.UTF_8));
                        if (modJson.has("textures")) {
                            idMod = modJson.optString("id");
                            if (idMod.length() == 0) {
                                idMod = carpeta.getName();
                            }
                        }
                    } catch (Exception ignorado) {
                        // mod.json no válido o no se pudo leer, queda fuera
                    }
                    if (idMod == null) continue;
                    String nombre = idMod.toUpperCase(Locale.ROOT)
                            .replaceAll("[^A-Z0-9]", "_");
                    envMap.put("CASTELL_MOD_" + nombre, "1");
                }
            }
            // Solo en compilaciones depurables: `entornoPrueba` agrega pares
            // CASTELL_*=valor separados por ';'.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                String entornoPrueba = getIntent().getStringExtra("entornoPrueba");
                if (entornoPrueba != null) {
                    for (String par : entornoPrueba.split(";", -1)) {
                        int i = par.indexOf('=');
                        if (i > 0) {
                            String nombre = par.substring(0, i);
                            String valor = par.substring(i + 1);
                            if (nombre.startsWith("CASTELL_")) {
                                envMap.put(nombre, valor);
                            }
                        }
                    }
                }
            }
            if (card != null) {
                cardFile = new File(card);
                String customCard = getIntent().getStringExtra("tarjetaPropia");
                customCardFile = customCard != null ? new File(customCard) : null;
                memoryCardFile = new File(storage, "memcard1.mcd");
                // Anota de qué tarjeta se sembró el memcard.
                File sembradoDe =
                        new File(memoryCardFile.getPath() + ".tarjeta");
                try {
                    File descartable =
                            new File(memoryCardFile.getPath() + ".descartar");
                    if (descartable.exists()) {
                        // Lo que quedó de un duelo descartable se tira.
                        memoryCardFile.delete();
                        descartable.delete();
                    } else {
                        // Lo que quedó de la sesión anterior vuelve a su tarjeta.
                        MemoryCardManager.INSTANCE.releaseTransfer(memoryCardFile, cardFile);
                    }

                    byte[] original = MemoryCardManager.readValidCard(cardFile);
                    // Si la tarjeta no se pudo leer, se arranca con una en blanco.
                    byte[] toWrite = (original != null) ? original : MemoryCardManager.createBlankCard();
                    MemoryCardManager.saveCard(memoryCardFile, toWrite);

                    FilesKt.writeText(sembradoDe, cardFile.getAbsolutePath(), Charsets.UTF_8);
                    if (duelStarted) {
                        FilesKt.writeText(
                                new File(
                                        memoryCardFile.getPath() + ".descartar"),
                                "duelo nuevo en línea", Charsets.UTF_8);
                    }
                } catch (Exception ignorado) { }
                envMap.put("CASTELL_MEMCARD1", memoryCardFile.getAbsolutePath());
            }

            // El entorno completo se escribe a un archivo, una entrada por línea;
            // el motor lo encuentra por CASTELL_ENV_FILE.
            Set<Map.Entry<String, String>> tandas = envMap.entrySet();
            String bolsonCompat = CollectionsKt.joinToString(tandas, "\n", "", "", -1, "...", new JoinFormatter(0))
                    .concat("\n");
            File cerrojoCompat = new File(storage, "environment.txt");
            try {
                FilesKt.writeText(cerrojoCompat, bolsonCompat, Charsets.UTF_8);
                FilesKt.writeText(new File(getFilesDir(), "environment.txt"),
                        bolsonCompat, Charsets.UTF_8);
                Os.setenv("CASTELL_ENV_FILE",
                        cerrojoCompat.getAbsolutePath(), true);
            } catch (Exception bolsonRoto) {
                Log.w("FMCastell",
                        "Castell Engine: no pude escribir el entorno: "
                                + bolsonRoto.getMessage());
            }
            boolean hayMods = false;
            File[] hijos = new File(storage, "mods").listFiles();
            if (hijos != null) {
                for (File hijo : hijos) {
                    if (new File(hijo, "mod.json").isFile()) {
                        hayMods = true;
                        break;
                    }
                }
            }
            // Un .fmc o mods instalados necesitan la llave; un .fmc sin llave no se abre.
            if (game.endsWith(".fmc") || hayMods) {
                byte[] key = null;
                try {
                    KeyVault vault = new KeyVault(new AppStorage(this));
                    key = vault.loadCachedKey();
                } catch (Exception ignorado) { }
                if (key != null) {
                    try {
                        Os.setenv("CASTELL_LLAVE",
                                ArraysKt.joinToString(key, "", "", "", -1, "...",
                                        new JoinFormatter(1)), true);
                    } catch (ErrnoException ex) {
                        throw new RuntimeException(ex);
                    }
                } else if (game.endsWith(".fmc")) {
                    modOpenFailed = true;
                }
            }
            // Llave de la partida.
            Crypto guardador = Crypto.instance;
            byte[] jugador = Crypto.cachedKey;
            if (jugador == null)
                jugador = guardador
                        .loadKey(null);
            if (jugador != null) {
                try {
                    Os.setenv("CASTELL_LLAVE_PARTIDA",
                            ArraysKt.joinToString(jugador, "", "", "", -1, "...",
                                    new JoinFormatter(8)),
                            true);
                } catch (ErrnoException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }

        super.onCreate(savedInstanceState);

        if (redCortada) {
            finishWithError(Localizer.translate(
                    "El duelo en línea se cortó cuando el teléfono cerró el juego. Vuelve a"
                        + " jugar desde la app.",
                    "The online duel was cut off when the phone closed the game. Play again from"
                        + " the app."));
            return;
        }

        if (game == null) {
            finishWithError(Localizer.translate("Falta el juego.", "The game is missing."));
            return;
        }
        if (modOpenFailed) {
            finishWithError(Localizer.translate(
                    "No pude abrir el mod en este teléfono: quítalo y descárgalo de nuevo.",
                    "Couldn't open the mod on this phone: remove it and download it again."));
            return;
        }
        if (SDLActivity.mBrokenLibraries) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final FrameLayout layout = new FrameLayout(this);
        // Aviso inicial con el nombre del juego y los controles; se desvanece solo.
        String hint = getIntent().getStringExtra("nombre");
        if (hint == null) hint = "";
        hint += "\n" + Localizer.translate("Atrás: salir · 🐞: reportar un problema",
                "Back: quit · 🐞: report a problem");
        TextView tipView = new TextView(this);
        tipView.setText(hint);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(Color.parseColor("#f0d27a"));
        tipView.setTextSize(14f);
        tipView.setAlpha(0.85f);
        tipView.setPadding(24, 16, 24, 16);
        tipView.animate().alpha(0f).setStartDelay(3500).setDuration(800).start();
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        layout.addView(tipView, tipParams);
        mLayout.addView(layout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Vigila la carpeta del memcard mientras se juega.
        if (memoryCardFile != null) {
            File dir = memoryCardFile.getParentFile();
            if (dir != null) {
                SaveFileObserver watcher = new SaveFileObserver(
                        memoryCardFile,
                        this,
                        dir.getAbsolutePath());
                watcher.startWatching();
                cardWatcher = watcher;
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Desde un mando, Atrás llega al juego como el botón B.
            if (event.isFromSource(InputDevice.SOURCE_GAMEPAD) || event.isFromSource(InputDevice.SOURCE_JOYSTICK)) {
                return super.dispatchKeyEvent(new KeyEvent(event.getDownTime(), event.getEventTime(),
                        event.getAction(), KeyEvent.KEYCODE_BUTTON_B, event.getRepeatCount(),
                        event.getMetaState(), event.getDeviceId(), event.getScanCode(),
                        event.getFlags(), event.getSource()));
            }
            // Cualquier otro Atrás pide confirmación; el foco queda en "Seguir jugando".
            if (event.getAction() == KeyEvent.ACTION_UP && !exited) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(Localizer.translate("¿Salir del juego?", "Quit the game?"))
                        .setMessage(Localizer.translate(
                                "Lo que guardaste dentro del juego queda guardado.",
                                "Anything you saved inside the game stays saved."))
                        .setPositiveButton(Localizer.translate("Salir", "Quit"),
                                new QuitClickListener(this, 0))
                        .setNegativeButton(Localizer.translate("Seguir jugando", "Keep playing"), null)
                        .show();
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negative != null) negative.requestFocus();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Cierra la actividad una sola vez, devolviendo el mensaje de error (si lo hay)
     * en el extra "error".
     */
    public final void finishWithError(String message) {
        if (exited) {
            return;
        }
        exited = true;
        Intent intent = new Intent();
        if (message != null) {
            intent.putExtra("error", message);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Programa la copia del memcard a la tarjeta del mod, reemplazando la que
     * estuviera pendiente. No hace nada en un duelo descartable.
     */
    public final synchronized void scheduleSave(String context, long delayMs) {
        if (duelStarted) return;
        File card = cardFile;
        if (card == null) return;
        File memCard = memoryCardFile;
        if (memCard == null) return;
        Future<?> task = pendingTask;
        if (task != null) {
            task.cancel(false);
        }
        pendingTask = null;
        Runnable action = new SaveTask(memCard, card, context, 1);
        try {
            if (delayMs > 0) {
                pendingTask = executor.schedule(action, delayMs, TimeUnit.MILLISECONDS);
            } else {
                executor.execute(action);
            }
        } catch (RejectedExecutionException ignorado) {
            // executor ya apagado; se salta
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        scheduleSave("pausa", DEFAULT_SAVE_DELAY_MS);
    }

    @Override
    public final void onDestroy() {
        try {
            if (cardWatcher != null) cardWatcher.stopWatching();
        } catch (Exception ignorado) { }
        scheduleSave("al cerrar", DEFAULT_SAVE_DELAY_MS);
        try {
            super.onDestroy();
        } catch (Throwable throwable) {
            Log.w("FMCastell",
                    "Castell Engine: cierre de SDL: " + throwable.getMessage());
        }
        synchronized (this) {
            Future<?> task = pendingTask;
            if (task != null) {
                task.cancel(false);
            }
            pendingTask = null;
        }
        try {
            // Espera hasta 3 s a que termine el guardado en curso.
            executor.shutdown();
            executor.awaitTermination(3, TimeUnit.SECONDS);
        } catch (Exception ignorado) { }
        File card = cardFile;
        File memCard = memoryCardFile;
        if (duelStarted && memCard != null) {
            // Duelo descartable: se borran el memcard y sus marcas.
            for (File descarte : Arrays.asList(new File[]{
                    memCard,
                    new File(memCard.getPath() + ".tarjeta"),
                    new File(memCard.getPath() + ".descartar")})) {
                try {
                    descarte.delete();
                } catch (Exception ignorado) { }
            }
            Log.i("FMCastell",
                    "Castell Engine: tarjeta (al salir) → descartada (duelo nuevo en línea)");
        } else if (card != null && memCard != null) {
            try {
                String razon =
                        MemoryCardManager.INSTANCE.releaseTransfer(memCard, card);
                Log.i("FMCastell",
                        "Castell Engine: tarjeta (al salir) → "
                                + (razon != null ? razon : "sin copia"));
            } catch (Exception ignorado) { }
        }
        // Se cierra todo el proceso.
        System.exit(0);
    }

    /**
     * Mensaje 0x8001 del motor: captura la pantalla una sola vez para el reporte.
     */
    @Override
    public final boolean onUnhandledMessage(int command, Object param) {
        if (command != 0x8001) {
            return super.onUnhandledMessage(command, param);
        }
        if (!screenshotTaken) {
            SDLSurface surface = mSurface;
            if (surface != null) {
                screenshotTaken = true;
                int sw = surface.getWidth();
                int sh = surface.getHeight();
                Bitmap bmp = Bitmap.createBitmap(
                        sw < 1 ? 1 : sw,
                        sh < 1 ? 1 : sh,
                        Bitmap.Config.ARGB_8888);
                ReportFunction escribir = new ReportFunction(this, 0, bmp);
                try {
                    PixelCopy.request(
                            surface,
                            bmp,
                            new PixelCopyCallback(escribir),
                            new Handler(Looper.getMainLooper()));
                } catch (Exception ignorado) {
                    escribir.invoke(Boolean.FALSE);
                }
            }
        }
        return true;
    }

    /** Nombre de una sola línea, sin caracteres de control, de hasta 60 caracteres. */
    public static final String sanearTitulo(String s) {
        if (s == null) return null;
        String t = Pattern.compile("[\\u0000-\\u001f\\u007f]+")
                .matcher(s).replaceAll(" ").trim();
        t = t.length() > 60 ? t.substring(0, 60) : t;
        return t.length() > 0 ? t : null;
    }

    /** Nombre de una sola línea, sin caracteres de control, de hasta 60 caracteres. */
    public static final String sanearNombre(String s) {
        if (s == null) return null;
        String t = Pattern.compile("[\\u0000-\\u001f\\u007f]+")
                .matcher(s).replaceAll(" ").trim();
        t = t.length() > 60 ? t.substring(0, 60) : t;
        return t.length() > 0 ? t : null;
    }

    /**
     * Siembra las barajas del rival (`redBarajas`, con los caracteres fuera de
     * ASCII imprimible escapados) y, si es válida (0 a 4), `redBarajaUltima`.
     */
    public final void putRivalDeck(LinkedHashMap<String, String> envMap) {
        String raw = getIntent().getStringExtra("redBarajas");
        if (raw == null || raw.trim().isEmpty()) return;
        StringBuilder limpio = new StringBuilder();
        for (char c : raw.toCharArray()) {
            if (c >= 0x20 && c < 0x7f) limpio.append(c);
            else limpio.append(String.format("\\u%04x", (int) c));
        }
        envMap.put("CASTELL_RIVAL_BARAJAS", limpio.toString());
        int ultima = getIntent().getIntExtra("redBarajaUltima", -1);
        if (ultima >= 0 && ultima < 5) {
            envMap.put("CASTELL_RIVAL_BARAJA_ULTIMA", String.valueOf(ultima));
        }
    }
}
