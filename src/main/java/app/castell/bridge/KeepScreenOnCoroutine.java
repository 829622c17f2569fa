/*
 * Counts launches in MainActivity.selectedSlot and adds the keep-screen-on window flag only on the
 * first launch.
 */
package app.castell.bridge;

import android.view.WindowManager;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.mods.util.ModFiles;
import kotlinx.coroutines.CoroutineScope;

// mantiene la pantalla encendida al empezar el primer uso
public final class KeepScreenOnCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public KeepScreenOnCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new KeepScreenOnCoroutine(this.activity, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((KeepScreenOnCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ModFiles.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        // The counter is post-incremented. On the first run it goes from 0 to 1 and the flag is
        // added; on the next run it goes from 1 to 2 and nothing else happens. The flag is never
        // cleared here.
        int i = mainActivity.selectedSlot;
        mainActivity.selectedSlot = i + 1;
        if (i == 0) {
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return kotlin.Unit.INSTANCE;
    }
}
