package app.castell.bridge;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class TextFiles {
    /** El texto del archivo, o "" si no se puede leer. */
    public static String read(Context context, File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a missing file or an I/O error, gives "", the same as an empty
            // file.
            return "";
        }
    }
}
