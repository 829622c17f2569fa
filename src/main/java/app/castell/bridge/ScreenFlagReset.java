/*
 * Does the same step as a release: it lowers the activity's selectedSlot and clears window flag
 * 128 once the count reaches zero, undoing one earlier acquire.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Suelta una petición de pantalla encendida; la última en soltarse quita FLAG_KEEP_SCREEN_ON. */
public final class ScreenFlagReset extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ScreenFlagReset(MainActivity activity, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // Each create returns a new instance for the same activity, and invoke runs it
        // immediately.
        return new ScreenFlagReset(activity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ScreenFlagReset) create(value, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        app.mods.util.ModFiles.throwOnFailure(result);
        // Only the step from 1 to 0 clears the flag; from 3 the count just drops to 2. Each call
        // must follow a matching acquire so the count stays at zero or above.
        if (--activity.selectedSlot == 0) activity.getWindow().clearFlags(128);
        return kotlin.Unit.INSTANCE;
    }
}
