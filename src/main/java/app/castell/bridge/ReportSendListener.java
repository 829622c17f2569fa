/*
 * Handles the Send button of the report dialog. It reads the trimmed description, looks up the
 * stored license, and gathers mod, device and play-time details into a JSON report. It then
 * launches ReportUploadJob on the IO dispatcher with the screenshot. Without a license nothing is
 * sent: the flag is reset and a login toast is shown.
 */
package app.castell.bridge;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import com.velvorix.fmcastellmods.CastellActivity;

import kotlin.Pair;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class ReportSendListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final CastellActivity activity;
    public final byte[] screenshot;

    public ReportSendListener(CastellActivity castellActivity, byte[] screenshot, EditText editText) {
        this.activity = castellActivity;
        this.screenshot = screenshot;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            final int delayMs = CastellActivity.DEFAULT_SAVE_DELAY_MS;
            final String description = StringsKt.trim(this.input.getText().toString()).toString();
            CloudStore store = new CloudStore(activity);
            String license = null;
            try {
                // Any exception while reading the license is swallowed and treated as having no
                // license.
                Pair pair = new CloudClient(store, new CloudSession(store), null).getLicense();
                license = pair != null ? (String) pair.getFirst() : null;
            } catch (Exception exception) {
            }
            if (license == null) {
                activity.screenshotTaken = false;
                Toast.makeText(activity, Localizer.translate("Entra con Patreon para mandar reportes.", "Log in with Patreon to send reports."), Toast.LENGTH_LONG).show();
                return;
            }

            // The value "?" remains if the package lookup throws. If versionName is null,
            // JSONObject.put removes the "app" key instead.
            String appVersion = "?";
            try {
                PackageInfo packageInfo;
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (Exception exception) {
            }

            // Minutes played use integer division of the milliseconds since activity.startTime, so
            // 185000 ms gives 3. An intent extra that is missing is null, and put drops that key
            // from the mod object.
            final JSONObject report = new JSONObject().put("descripcion", description).put("mod", new JSONObject().put("id", activity.getIntent().getStringExtra("id")).put("nombre", activity.getIntent().getStringExtra("nombre")).put("version", activity.getIntent().getStringExtra("version"))).put("plataforma", "android").put("dispositivo", Build.MANUFACTURER + ' ' + Build.MODEL + " · Android " + Build.VERSION.RELEASE).put("app", appVersion).put("motor", "Arcade Engine").put("minutosJugando", (System.currentTimeMillis() - activity.startTime) / 60000);

            Toast.makeText(activity, Localizer.translate("Mandando el reporte…", "Sending the report…"), Toast.LENGTH_SHORT).show();
            kotlin.coroutines.CoroutineContext io = kotlinx.coroutines.Dispatchers.getIO();
            // The launch uses a new scope on Dispatchers.IO, so the upload runs off the UI thread
            // and onClick returns right after launching. The license goes in the job's fourth
            // argument, which the job passes to sendReport.
            kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(io), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ReportUploadJob(activity, this.screenshot, report, license, null));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
