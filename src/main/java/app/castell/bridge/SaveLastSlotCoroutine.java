/*
 * Background task that posts a mod's chosen deck slot to the cloud endpoint /barajas/ultima.
 * ActivityResultHandler launches it only after parsing a slot from 0 to 4, so slot is non-null on
 * that path.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.mods.util.ModFiles;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class SaveLastSlotCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String modId;
    public final Integer slot;

    /**
     * fields are assigned after super, and create rebuilds the lambda with the same values
     */
    public SaveLastSlotCoroutine(MainActivity mainActivity, String str, Integer num, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.modId = str;
        this.slot = num;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveLastSlotCoroutine(this.activity, this.modId, this.slot, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveLastSlotCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ModFiles.throwOnFailure(obj);
        // Errors are swallowed, including an uninitialised cloud client and a failed post. The
        // post's result is discarded, and there is no retry.
        try {
            CloudClient nube = this.activity.cloud;
            if (nube == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nube");
                throw null;
            }
            // slot is unboxed here, so a null slot would throw NullPointerException, which the
            // catch also swallows.
            JSONObject put = new JSONObject().put("mod", this.modId).put("slot", this.slot.intValue());
            nube.post("/barajas/ultima", put);
        } catch (Exception e) {
            // ignorar
        }
        return kotlin.Unit.INSTANCE;
    }
}
