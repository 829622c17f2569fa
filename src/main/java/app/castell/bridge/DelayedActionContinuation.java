/*
 * Keeps waitForGameClose's state between suspensions. On resume it stores the result, sets the top
 * bit of resultFlags and calls waitForGameClose again with 0L and itself, so the saved fields
 * carry the state.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

/** Estado guardado de waitForGameClose entre suspensiones. */
public final class DelayedActionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MainActivity savedActivity;
    public long savedDelay;
    public Object result;
    public int resultFlags;
    public final MainActivity host;
    public DelayedActionContinuation(MainActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) { super(continuation); this.host = activity; }
    @Override public final Object invokeSuspend(Object result) { this.result = result; this.resultFlags |= Integer.MIN_VALUE; return this.host.waitForGameClose(0L, this); }
}
