package app.castell.bridge;

import android.content.Context;

import java.io.File;

/** Las carpetas de datos de la app ("datos"). */
public final class AppStorage {
    public final File configDir;
    public final File modsDir;
    public final File memoryCardsDir;
    /** Carpeta de trabajo del juego; se borra al volver de cada partida. */
    public final File key;

    public AppStorage(Context context) {
        // The data folders under files/datos are created here. The "juego" folder under the cache
        // dir is not.
        File root = new File(context.getFilesDir(), "datos");
        this.configDir = new File(root, "config");
        configDir.mkdirs();
        this.modsDir = new File(root, "mods");
        modsDir.mkdirs();
        this.memoryCardsDir = new File(root, "memory-cards");
        memoryCardsDir.mkdirs();
        this.key = new File(context.getCacheDir(), "juego");
        // Every new AppStorage resets Crypto's static paths, so the last one built wins.
        Crypto.keyFile = new File(configDir, "llave-partida.bin");
        Crypto.backupFile = new File(configDir, "tarjetas-selladas.txt");
    }

    /** La carpeta del mod instalado con ese id, o null. */
    public final File installedModDir(String id) {
        // An id that PathGuards.isSafeId refuses gives null, never a path.
        if (!PathGuards.isSafeId(id)) return null;
        File dir = new File(modsDir, id);
        return dir.isDirectory() ? dir : null;
    }
}
