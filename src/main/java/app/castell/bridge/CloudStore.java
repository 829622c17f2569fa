package app.castell.bridge;

import android.content.Context;

import java.io.File;

/** La carpeta de la nube: la sesión y el id del aparato. */
public final class CloudStore {
    public final Context context;
    public final File dir;

    public CloudStore(Context context) {
        this.context = context;
        // Created here so CloudSession can write sesion.json straight into it.
        this.dir = new File(context.getFilesDir(), "nube");
        this.dir.mkdirs();
    }
}
