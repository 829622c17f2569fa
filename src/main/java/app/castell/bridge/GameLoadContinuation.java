/*
 * Keeps openMod's local values between suspensions: the activity, a name, three JSON objects, a
 * file, three ints and two longs. On resume it records the result, sets the top bit of resultFlags
 * and calls openMod again with null arguments and itself, so only these fields carry the state
 * into that call.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;

import org.json.JSONObject;

/** Estado guardado de openMod entre suspensiones. */
public final class GameLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MainActivity activity;
    public String savedName;
    public JSONObject savedJson, savedExtra, savedConfig;
    public File savedFile;
    public int savedIndexA, savedIndexB, savedIndexC;
    public long savedTimeA, savedTimeB;
    public Object result;
    public int resultFlags;
    public final MainActivity host;
    public GameLoadContinuation(MainActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) { super(continuation); this.host = activity; }
    @Override public final Object invokeSuspend(Object result) { this.result = result; this.resultFlags |= Integer.MIN_VALUE; return this.host.openMod(null, null, this); }
}
