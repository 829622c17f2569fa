/*
 * Handles activity results for MainActivity in two modes chosen by kind. One mode hands a picked
 * file Uri to the WebView's pending file callback. The other closes out a game session when the
 * game activity returns: it reads and resets MainActivity's session fields, deletes the vault's
 * key directory, then reads marker and result files left in the mod's profile directory and
 * deletes each one. Slow work such as restarts, saves and uploads is launched on the activity's
 * lifecycle scope with the IO dispatcher. The combined outcome goes to the WebView as a termino
 * event, and speedrun sessions return early on a separate path.
 */
package app.castell.bridge;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import androidx.lifecycle.LifecycleOwnerKt;

import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import app.mods.util.ModFiles;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.text.Charsets;
import text.Groups;
import text.MatcherMatchResult;
import text.Regex;

// kind 0: archivo elegido para el WebView; otro: resultado al volver del juego
public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    /**
     * This field is typed as KeyEvent.Callback but every branch casts it to MainActivity, so any
     * other activity makes onActivityResult throw ClassCastException.
     */
    public final KeyEvent.Callback activity;

    public ActivityResultHandler(KeyEvent.Callback keyEventListener, int i) {
        this.kind = i;
        this.activity = keyEventListener;
    }

    /**
     * Every exception leaves through rethrow unchanged, including checked JSONException from put,
     * so the caller sees the original throwable.
     */
    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        try {
            String str;
            switch (this.kind) {
                case 0:
                    // A null Uri means no file was picked, and the WebView callback then receives
                    // null rather than an empty array.
                    Uri uri = (Uri) obj;
                    MainActivity mainActivity = (MainActivity) this.activity;
                    ValueCallback valueCallback = mainActivity.fileCallback;
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                    }
                    // The callback is cleared after use so that a later chooser result cannot be
                    // delivered to a request that has already been answered.
                    mainActivity.fileCallback = null;
                    return;
                default:
                    MainActivity mainActivity2 = (MainActivity) this.activity;
                    ActivityResult r = (ActivityResult) obj;
                    Intrinsics.checkNotNullParameter(r, "r");
                    // A non-null activeSlot marks a speedrun session. That path clears the
                    // session, deletes the vault key directory and hands the slot to
                    // SpeedrunResultCoroutine. It returns before any of the match-file handling
                    // below.
                    Integer num = mainActivity2.activeSlot;
                    if (num != null) {
                        int intValue = num.intValue();
                        mainActivity2.activeSlot = null;
                        mainActivity2.idPartida = null;
                        KeyVault keyVault = mainActivity2.vault;
                        if (keyVault == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cofre");
                            throw null;
                        }
                        // The File held in the vault's store is deleted recursively, which removes
                        // its whole directory tree before the background work starts.
                        FilesKt.deleteRecursively((File) keyVault.store.key);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, new SpeedrunResultCoroutine(mainActivity2, Integer.valueOf(intValue), null));
                        return;
                    }
                    // Session fields are copied into locals first and then reset. The work
                    // launched below uses the ended session's values while MainActivity is already
                    // idle for the next session.
                    String str2 = mainActivity2.idPartida;
                    File file = mainActivity2.baseDir;
                    boolean z = mainActivity2.loading;
                    mainActivity2.idPartida = null;
                    mainActivity2.matchId = null;
                    mainActivity2.baseDir = null;
                    mainActivity2.loading = false;
                    String modName = "";
                    mainActivity2.currentMod = "";
                    KeyVault keyVault2 = mainActivity2.vault;
                    if (keyVault2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cofre");
                        throw null;
                    }
                    FilesKt.deleteRecursively((File) keyVault2.store.key);
                    // A game that was still loading gets a DelayedRestart. Otherwise, when both an
                    // id and a base directory were set, ExitSaveTask runs with the mod's memcard
                    // file and that directory. With no id, neither task runs.
                    if (str2 != null && z) {
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DelayedRestart(mainActivity2, str2));
                    } else if (str2 != null && file != null) {
                        File modRootDir = ModFiles.getMemcardFile(str2, mainActivity2);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ExitSaveTask(mainActivity2, modRootDir, file));
                    }
                    Intent intent = r.getData();
                    // The game activity can report a failure through an "error" string extra, and
                    // a missing Intent leaves it null.
                    String it = intent != null ? intent.getStringExtra("error") : null;
                    // The marker file's existence is captured in z2 before the file is deleted,
                    // because the flag is still needed when the event is built.
                    File modDir = str2 != null ? new File(ModFiles.getProfileDir(str2, mainActivity2), "patreon-cartel.txt") : null;
                    boolean z2 = modDir != null && modDir.exists();
                    if (z2 && modDir != null) {
                        modDir.delete();
                    }
                    if (str2 != null) {
                        // The online-duel marker is deleted unconditionally, and delete on a
                        // missing file just returns false.
                        new File(ModFiles.getProfileDir(str2, mainActivity2), "en-linea-duelo.txt").delete();
                    }
                    if (str2 != null) {
                        // The diagnostic file is consumed once. An unreadable file is still
                        // deleted and an empty string is uploaded, which DiagnosticUploadCoroutine
                        // fails to parse and then drops.
                        File file2 = new File(ModFiles.getProfileDir(str2, mainActivity2), "diagnostico-duelo.json");
                        if (!file2.exists()) {
                            file2 = null;
                        }
                        if (file2 != null) {
                            try {
                                str = FilesKt.readText(file2, Charsets.UTF_8);
                            } catch (Exception e) {
                                str = "";
                            }
                            file2.delete();
                            String log = "";
                            try {
                                // Only the last 300000 characters of the engine log are sent, and
                                // a missing or unreadable log leaves it empty.
                                log = StringsKt.takeLast(FilesKt.readText(new File(ModFiles.getProfileDir(str2, mainActivity2), "registro-motor.txt"), Charsets.UTF_8), 300000);
                            } catch (Exception e) {
                            }
                            String appVersion = "";
                            try {
                                String versionName = mainActivity2.getPackageManager().getPackageInfo(mainActivity2.getPackageName(), 0).versionName;
                                appVersion = versionName == null ? "" : versionName;
                            } catch (Exception e) {
                            }
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DiagnosticUploadCoroutine(str, mainActivity2, str2, appVersion, log, null));
                        }
                    }
                    if (str2 != null) {
                        File file3 = new File(ModFiles.getProfileDir(str2, mainActivity2), "baraja-elegida.txt");
                        File nombre = file3.exists() ? file3 : null;
                        if (nombre != null) {
                            Integer num2 = null;
                            try {
                                // The pattern captures a single digit, so "slot=3" gives 3 and
                                // "slot=12" gives 1. No match, or a read error, leaves num2 null.
                                MatcherMatchResult coincidencia = Regex.find(new Regex("slot=(\\d)"), FilesKt.readText(nombre, Charsets.UTF_8));
                                if (coincidencia != null) {
                                    String it2 = (String) ((Groups) coincidencia.getGroupValues()).get(1);
                                    num2 = it2 != null ? Integer.valueOf(Integer.parseInt(it2)) : null;
                                }
                            } catch (Exception e) {
                                num2 = null;
                            }
                            // The file is deleted whether or not a slot was parsed.
                            nombre.delete();
                            if (num2 != null) {
                                // Only slots 0 to 4 are saved. For example, "slot=7" parses to 7
                                // and is dropped here.
                                IntRange range = new IntRange(0, 4);
                                int intValue2 = num2.intValue();
                                if (intValue2 >= 0 && intValue2 <= range.getLast()) {
                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), Dispatchers.getIO(), CoroutineStart.DEFAULT, new SaveLastSlotCoroutine(mainActivity2, str2, num2, null));
                                }
                            }
                        }
                    }
                    JSONObject object = null;
                    if (str2 != null) {
                        File resultFile = new File(ModFiles.getProfileDir(str2, mainActivity2), "resultado-en-linea.txt");
                        if (!resultFile.exists()) {
                            resultFile = null;
                        }
                        if (resultFile != null) {
                            // Reading this file is not wrapped in a try, so an I/O error
                            // propagates out of the callback through rethrow.
                            List<String> lineas = FilesKt.readLines(resultFile, Charsets.UTF_8);
                            ArrayList<Pair<String, String>> destination = new ArrayList<>();
                            for (String element : lineas) {
                                // Only lines that split into exactly two parts are kept:
                                // "sala=abc" becomes (sala, abc), while "x" and "a=b=c" are
                                // skipped.
                                List trozos = StringsKt.split(element, new String[]{"="}, false, 0);
                                Pair pair = trozos.size() == 2 ? new Pair(trozos.get(0), trozos.get(1)) : null;
                                if (pair != null) {
                                    destination.add(pair);
                                }
                            }
                            // toMap keeps the last value when a key repeats.
                            Map<String, String> datos = MapsKt.toMap(destination);
                            resultFile.delete();
                            JSONObject dato = new JSONObject();
                            for (Map.Entry<String, String> entry : datos.entrySet()) {
                                dato.put(entry.getKey(), entry.getValue());
                            }
                            // Every pair is copied first. Then sala and resultado are forced
                            // present, empty when absent, and mod is set to the match id.
                            String str3 = datos.get("sala");
                            if (str3 == null) {
                                str3 = "";
                            }
                            JSONObject put = dato.put("sala", str3);
                            String str4 = datos.get("resultado");
                            if (str4 == null) {
                                str4 = "";
                            }
                            JSONObject put2 = put.put("resultado", str4);
                            if (str2 == null) {
                                str2 = "";
                            }
                            object = put2.put("mod", str2);
                        }
                    }
                    // JSONObject.put with a null value removes the key, so with no match id the
                    // event carries no id field.
                    JSONObject error = new JSONObject().put("id", str2);
                    if (it != null) {
                        error.put("error", it);
                    }
                    if (object != null) {
                        error.put("enLinea", object);
                    }
                    // When the marker file existed, the event gets a true flag and the installed
                    // mod's nombre. If the mod is not found, nombre is an empty string.
                    if (z2) {
                        JSONObject put3 = error.put("patreon", true);
                        if (str2 != null) {
                            CloudClient it3 = mainActivity2.cloud;
                            if (it3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("nube");
                                throw null;
                            }
                            JSONObject installedMod = it3.getInstalledMod(str2);
                            String nombre2 = installedMod != null ? installedMod.optString("nombre") : null;
                            if (nombre2 != null) {
                                modName = nombre2;
                            }
                        }
                        put3.put("nombre", modName);
                    }
                    Intrinsics.checkNotNullExpressionValue(error, "apply(...)");
                    // The termino event is dispatched last, after every file above has been read
                    // and deleted.
                    mainActivity2.dispatchEvent("termino", error);
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // relanza excepciones comprobadas (p. ej. JSONException) sin declararlas
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the throwable is thrown as it is. The declared
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
