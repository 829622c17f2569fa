package tasks;

import android.util.Log;

import app.castell.bridge.MemoryCardManager;

import java.io.File;

/**
 * Copia el memcard del juego a la tarjeta del mod mientras se juega (tipo 1, el único que se usa)
 * y anota en el log por qué (el resultado de MemoryCardManager.syncCards).
 */
public final class SaveTask implements Runnable {
    public final File memCard;
    public final File card;
    public final String context;
    public final int kind;

    /**
     * The kind field is only stored here; run does not read it.
     */
    public SaveTask(File memCard, File card, String context, int kind) {
        this.memCard = memCard;
        this.card = card;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // El memcard sigue en uso: se copia sin soltarlo (releaseTransfer lo suelta al cerrar).
        try {
            // Failures are logged as a warning and not rethrown, so run never throws to whatever
            // executes the task. Only a returned result is logged at info level.
            String razon = MemoryCardManager.INSTANCE.syncCards(memCard, card);
            Log.i("FMCastell", "Castell Engine: tarjeta (" + context + ") → " + razon);
        } catch (Exception ex) {
            Log.w("FMCastell", "Castell Engine: tarjeta (" + context + ") no se copió: "
                    + ex.getMessage());
        }
    }
}
