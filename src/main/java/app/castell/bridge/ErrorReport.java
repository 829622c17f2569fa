package app.castell.bridge;

import android.util.Base64;

import org.json.JSONObject;

/** Un reporte de problema: la captura, el registro del motor y los datos del reporte. */
public final class ErrorReport {
    public final byte[] screenshot;
    public final String engineLog;
    public final JSONObject report;

    public ErrorReport(byte[] screenshot, String engineLog, JSONObject report) {
        this.screenshot = screenshot;
        this.engineLog = engineLog;
        this.report = report;
    }

    /** Manda el reporte con la licencia: null si llegó, si no el mensaje para mostrar. */
    public String sendReport(String licencia) {
        String error;
        try {
            JSONObject body = new JSONObject().put("reporte", report).put("registro", engineLog);
            if (screenshot != null) {
                body.put("captura", Base64.encodeToString(screenshot, Base64.NO_WRAP));
            }
            JSONObject answer = CloudClient.request("/reportes", body, licencia);
            // optBoolean is false when ok is missing or not a boolean, so any such answer counts
            // as a failure.
            if (answer.optBoolean("ok")) {
                return null;
            }
            error = answer.optString("error");
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so the parentheses are
            // never left empty.
            error = String.valueOf(e.getMessage());
        }
        return Localizer.translate("No pude mandar el reporte", "Couldn't send the report") + " (" + error + ")";
    }
}
