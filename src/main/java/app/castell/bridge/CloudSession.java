package app.castell.bridge;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/** La sesión de la nube ({licencia, datos}) guardada en sesion.json. */
public final class CloudSession {
    public final File file;

    public CloudSession(CloudStore store) {
        // The file isn't created here; save writes it.
        this.file = new File(store.dir, "sesion.json");
    }

    /** La sesión guardada, o null si no hay o no se puede leer. */
    public JSONObject load() {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing file, an unreadable one or bad JSON all give null, which getLicense treats
            // as signed out.
            return null;
        }
    }

    public void save(String licencia, JSONObject datos) throws IOException, JSONException {
        String text = new JSONObject().put("licencia", licencia).put("datos", datos).toString();
        // Replaces the whole file each time.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
