/*
 * Releases one keep-screen-on request counted in the activity's selectedSlot. Window flag 128 is
 * cleared when the count returns to zero.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Suelta una petición de pantalla encendida; la última en soltarse quita FLAG_KEEP_SCREEN_ON. */
public final class ScreenFlagRelease extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ScreenFlagRelease(MainActivity activity, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // create binds a new instance to the same activity, and invoke runs it at once, so the
        // body runs in a single call.
        return new ScreenFlagRelease(activity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ScreenFlagRelease) create(value, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        app.mods.util.ModFiles.throwOnFailure(result);
        // The pre-decrement tests the new count. From 2 the count becomes 1 and the flag stays;
        // from 1 it becomes 0 and the flag is cleared. Calls must pair with ScreenFlagAcquire so
        // the count never goes below zero.
        if (--activity.selectedSlot == 0) activity.getWindow().clearFlags(128);
        return kotlin.Unit.INSTANCE;
    }
}
