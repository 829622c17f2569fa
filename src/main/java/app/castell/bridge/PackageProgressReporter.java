/*
 * Progress callback that takes a done count and a total and forwards them to the activity as a
 * "progreso" event tagged with the id. Any mode other than 0 also marks the event with "paquete":
 * true. Errors, including failed casts, are rethrown unchecked.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.jvm.functions.Function2;
import org.json.JSONObject;

import kotlin.Unit;

public final class PackageProgressReporter implements Function2 {
    public final MainActivity activity;
    public final int mode;
    public final String id;

    public PackageProgressReporter(MainActivity activity, String id, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        try {
            // Both arguments must be Long. Anything else throws ClassCastException, which leaves
            // through the catch below.
            Long done = (Long) p0;
            switch (this.mode) {
                case 0: {
                    long longValue = done.longValue();
                    long total = ((Long) p1).longValue();
                    // Mode 0 reports plain progress; the default branch sends the same fields plus
                    // the package flag.
                    this.activity.dispatchEvent("progreso", new JSONObject().put("id", this.id).put("hecho", longValue).put("total", total));
                    return Unit.INSTANCE;
                }
                default: {
                    long longValue = done.longValue();
                    long total = ((Long) p1).longValue();
                    this.activity.dispatchEvent("progreso", new JSONObject().put("id", this.id).put("hecho", longValue).put("total", total).put("paquete", true));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
