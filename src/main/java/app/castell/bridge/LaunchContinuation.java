/*
 * Keeps installMod's local values between suspensions in savedObject, two strings and a JSON
 * object. On resume it stores the result, sets the top bit of resultFlags and calls installMod
 * again with null arguments and itself.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import org.json.JSONObject;

/** Estado guardado de installMod entre suspensiones. */
public final class LaunchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object savedObject;
    public String savedText;
    public String savedOtherText;
    public JSONObject savedJson;
    public Object result;
    public int resultFlags;
    public final MainActivity activity;
    public LaunchContinuation(MainActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) { super(continuation); this.activity = activity; }
    @Override public final Object invokeSuspend(Object result) { this.result = result; this.resultFlags |= Integer.MIN_VALUE; return this.activity.installMod(null, null, this); }
}
