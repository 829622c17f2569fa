/*
 * Counts keep-screen-on requests in the activity's selectedSlot and adds window flag 128,
 * FLAG_KEEP_SCREEN_ON, only for the first request. invoke builds a new instance and runs it at
 * once.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Pide pantalla encendida; la primera petición pone FLAG_KEEP_SCREEN_ON. */
public final class ScreenFlagAcquire extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ScreenFlagAcquire(MainActivity activity, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new ScreenFlagAcquire(activity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((ScreenFlagAcquire) create(value, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        app.mods.util.ModFiles.throwOnFailure(result);
        // The post-increment tests the old count. From 0 the flag is added and the count becomes
        // 1; from 1 the count only becomes 2. Each acquire needs a matching release before the
        // flag comes off.
        if (activity.selectedSlot++ == 0) activity.getWindow().addFlags(128);
        return kotlin.Unit.INSTANCE;
    }
}
