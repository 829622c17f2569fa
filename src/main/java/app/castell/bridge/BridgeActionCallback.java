/*
 * Function1 adapter whose behaviour is fixed by kind at construction. It can read a mod file
 * through the vault, record a saved file's economy hash and start a StoreRefreshJob, pass a URL to
 * a ScriptRunnable on the UI thread, send a codigoIngreso event to the WebView, or report whether
 * a mod is in use. The result is the function's return value, which is Unit for the side-effect
 * cases.
 */
package app.castell.bridge;

import androidx.lifecycle.LifecycleOwnerKt;

import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;

// kind 0: lee un archivo del cofre; 1: guarda un archivo; 2: abre una url;
// 3: envía el código de ingreso; otro: indica si el mod es el de la partida en curso
public final class BridgeActionCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public BridgeActionCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    File it = (File) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    KeyVault keyVault = this.activity.vault;
                    if (keyVault == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cofre");
                        throw null;
                    }
                    return keyVault.readModFile(it);
                case 1:
                    File instance = (File) obj;
                    Intrinsics.checkNotNullParameter(instance, "it");
                    MainActivity mainActivity = this.activity;
                    try {
                        // A failure while recording the hash is ignored so that the
                        // StoreRefreshJob below still runs.
                        mainActivity.getCardStore().recordEconomyHash(instance);
                    } catch (Exception e) {
                        // ignorar
                    }
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new StoreRefreshJob(mainActivity, instance, null));
                    return kotlin.Unit.INSTANCE;
                case 2:
                    String url = (String) obj;
                    Intrinsics.checkNotNullParameter(url, "url");
                    this.activity.runOnUiThread(new ScriptRunnable(this.activity, url, 1));
                    return kotlin.Unit.INSTANCE;
                case 3:
                    String str = (String) obj;
                    // A null code yields an empty payload rather than a null codigo.
                    JSONObject payload = str != null ? new JSONObject().put("codigo", str) : new JSONObject();
                    Intrinsics.checkNotNull(payload);
                    this.activity.dispatchEvent("codigoIngreso", payload);
                    return kotlin.Unit.INSTANCE;
                default:
                    String modId = (String) obj;
                    // This is true when the id equals the current match id or when the game
                    // process is running at all, so while a game runs every mod reports true.
                    return Boolean.valueOf(Intrinsics.areEqual(modId, this.activity.idPartida) || this.activity.isGameProcessRunning());
            }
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
