/*
 * Continuation state object for MainActivity.startGame. Its fields hold startGame's values across
 * suspension, and resuming re-enters startGame with this object.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object value;
    public Object result;
    public int label;
    public final MainActivity activity;
    public String text;
    public boolean flag;

    public ResumeContinuation(MainActivity mainActivity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // This stores the resumed value, sets the sign bit of label, and calls startGame again
        // with null, false and this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.activity.startGame(null, false, (Continuation) this);
    }
}
