/*
 * Callback that takes done and total counts as boxed Longs, marks a shared BooleanRef, and
 * forwards the pair to the WebView as a progreso event tagged with the mod id.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

// envía el progreso (hecho/total) del mod como evento "progreso"
public final class ProgressReporter implements Function2 {
    public final BooleanRef state;
    public final MainActivity activity;
    public final String modId;

    public ProgressReporter(BooleanRef flag, MainActivity mainActivity, String str) {
        this.state = flag;
        this.activity = mainActivity;
        this.modId = str;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        try {
            // Both arguments must be Long. Any other type throws ClassCastException, which rethrow
            // passes on unchanged.
            long hecho = (Long) obj;
            long total = (Long) obj2;
            // The flag is set on every call before the event is built, so its holder sees true
            // once any progress has been reported.
            this.state.element = true;
            JSONObject put = new JSONObject().put("id", this.modId).put("hecho", hecho).put("total", total);
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            this.activity.dispatchEvent("progreso", put);
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // relanza excepciones comprobadas (p. ej. JSONException) sin declararlas
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
