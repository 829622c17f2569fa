/*
 * Background task that sends a duel diagnostic from the game to the cloud client's diagnostico
 * online call, together with the mod id, app version, platform and engine log tail. create
 * rebuilds the lambda with the same captured values. invokeSuspend does all the work without
 * suspending.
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

public final class DiagnosticUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String diagnosticJson;
    public final MainActivity activity;
    public final String modId;
    public final String appVersion;
    public final String log;

    public DiagnosticUploadCoroutine(String diagnosticJson, MainActivity activity, String modId, String appVersion, String log, Continuation c) {
        super(2, c);
        this.diagnosticJson = diagnosticJson;
        this.activity = activity;
        this.modId = modId;
        this.appVersion = appVersion;
        this.log = log;
    }

    @Override
    public final Continuation create(Object obj, Continuation c) {
        return new DiagnosticUploadCoroutine(diagnosticJson, activity, modId, appVersion, log, c);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DiagnosticUploadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ModFiles.throwOnFailure(obj);
        try {
            // Any failure is swallowed, including a diagnostic that cannot be parsed (such as an
            // empty string) or an uninitialised cloud client. In that case nothing is sent and the
            // launcher is not told.
            JSONObject diagnostico = new JSONObject(diagnosticJson);
            CloudClient nube = activity.cloud;
            if (nube != null) {
                // rol is read with optInt, so a missing or non-numeric rol is sent as 0. A null
                // mod id is sent as an empty string.
                JSONObject dato = new JSONObject().put("sala", diagnostico.optString("sala")).put("rol", diagnostico.optInt("rol"));
                String str2 = modId;
                if (str2 == null) {
                    str2 = "";
                }
                nube.callOnline("diagnostico", dato.put("mod", str2).put("app", appVersion).put("plataforma", "android").put("diagnostico", diagnostico).put("registro", log));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("nube");
                throw null;
            }
        } catch (Exception e) {
            // ignorar
        }
        return kotlin.Unit.INSTANCE;
    }
}
