/*
 * Runs after a speedrun session ends. It reads the key=value result file, the split records and
 * the best splits from the profile directory for speedrunId of the slot, then builds a
 * speedrunTermino event for the WebView. When the run is marked valid and original and a recording
 * file exists, it also uploads the recording base64-encoded to /speedrun/subir and attaches the
 * upload outcome. ActivityResultHandler launches it on the IO dispatcher with the slot number in
 * drop.
 */
package app.castell.bridge;

import android.util.Base64;

import com.velvorix.fmcastellmods.CastellActivity;
import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import app.mods.util.ModFiles;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlin.text.Charsets;

// lee el resultado del speedrun y, si es válido, sube la grabación
public final class SpeedrunResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    /**
     * drop holds the slot that was active. invokeSuspend unboxes it, so it must not be null.
     */
    public final Integer drop;

    public SpeedrunResultCoroutine(MainActivity mainActivity, Integer num, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.drop = num;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new SpeedrunResultCoroutine(this.activity, this.drop, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SpeedrunResultCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        try {
            JSONObject cod;
            ModFiles.throwOnFailure(obj);
            int slot = this.drop.intValue();
            int i = CastellActivity.DEFAULT_SAVE_DELAY_MS;
            MainActivity mainActivity = this.activity;
            mainActivity.getClass();
            File carpeta = ModFiles.getProfileDir(MainActivity.speedrunId(slot), mainActivity);

            File archivo = new File(carpeta, "speedrun-resultado.txt");
            Map<String, String> datos = null;
            try {
                // A missing or unreadable result file leaves datos null, and the event then
                // carries only drop, splits and mejor. Only lines with exactly one '=' are kept,
                // and a repeated key keeps its last value.
                List<String> lineas = FilesKt.readLines(archivo, Charsets.UTF_8);
                ArrayList<Pair<String, String>> pares = new ArrayList<>();
                for (String linea : lineas) {
                    List trozos = StringsKt.split(linea, new String[]{"="}, false, 0);
                    Pair pair = trozos.size() == 2 ? new Pair(trozos.get(0), trozos.get(1)) : null;
                    if (pair != null) {
                        pares.add(pair);
                    }
                }
                datos = MapsKt.toMap(pares);
            } catch (Exception e) {
                // ignorar
            }
            File archivo2 = new File(carpeta, "speedrun-splits.txt");

            JSONArray splits = MainActivity.readRecords(archivo2);
            File archivo3 = new File(carpeta, "speedrun-splits-mejor.txt");

            // splits and mejor are always included, as readRecords returns them.
            JSONObject dato = new JSONObject().put("drop", slot).put("splits", splits).put("mejor", MainActivity.readRecords(archivo3));
            if (datos == null) {
                cod = dato;
            } else {
                JSONObject put = new JSONObject();
                String mY = datos.get("ms");
                // Missing or non-numeric ms, cuadros and drop become 0. valido and original are
                // true only for the exact text "1", and disco defaults to an empty string.
                Long parse1 = mY != null ? StringsKt.toLongOrNull(mY) : null;
                JSONObject put2 = put.put("ms", parse1 != null ? parse1.longValue() : 0);
                String mY2 = datos.get("cuadros");
                Long asLong = mY2 != null ? StringsKt.toLongOrNull(mY2) : null;
                JSONObject put3 = put2.put("cuadros", asLong != null ? asLong.longValue() : 0).put("valido", Intrinsics.areEqual(datos.get("valido"), "1")).put("original", Intrinsics.areEqual(datos.get("original"), "1"));
                String it = datos.get("disco");
                JSONObject resultado = put3.put("disco", it != null ? it : "");
                String bc = datos.get("drop");
                Integer parse = bc != null ? StringsKt.toIntOrNull(bc) : null;
                JSONObject put4 = resultado.put("drop", parse != null ? parse.intValue() : 0);
                cod = dato.put("resultado", put4);
                File archivo4 = new File(carpeta, "speedrun.cfr");
                // The upload needs all three conditions. For example, valido=1 with original=0
                // sends nothing, and the event then has no subida field.
                if (put4.optBoolean("valido") && put4.optBoolean("original") && archivo4.exists()) {
                    JSONObject put5 = new JSONObject().put("ms", put4.optLong("ms")).put("cuadros", put4.optLong("cuadros")).put("disco", put4.optString("disco")).put("splits", splits);
                    byte[] bytes = FilesKt.readBytes(archivo4);
                    String app = "";
                    try {
                        // versionName may be null, and put with a null value drops the app key.
                        app = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        // ignorar
                    }
                    JSONObject put6 = put5.put("grabacion", Base64.encodeToString(bytes, 2)).put("app", app);
                    JSONObject subida;
                    try {
                        CloudClient nube = mainActivity.cloud;
                        if (nube != null) {
                            subida = nube.post("/speedrun/subir", put6);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("nube");
                            throw null;
                        }
                    } catch (Exception e) {
                        // A failed post becomes ok false with the exception message. If that
                        // message is null, put drops the error key.
                        subida = new JSONObject().put("ok", false).put("error", e.getMessage());
                    }
                    String string = subida.optString("error");
                    // An empty or missing error string is reported as JSON null. For example, a
                    // response of {"ok":true} gives ok true and error null.
                    cod.put("subida", new JSONObject().put("ok", subida.optBoolean("ok")).put("error", string.length() == 0 ? JSONObject.NULL : string));
                }
            }
            // The event is dispatched unless an earlier uncaught failure, such as readBytes
            // throwing, escapes first through rethrow.
            mainActivity.dispatchEvent("speedrunTermino", cod);
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // relanza excepciones comprobadas (p. ej. JSONException) sin declararlas
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable, checked or not, escape unchanged.
        throw (T) thrown;
    }
}
