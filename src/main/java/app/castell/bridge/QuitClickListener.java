package app.castell.bridge;

import android.content.DialogInterface;

import com.velvorix.fmcastellmods.CastellActivity;

/** Botón "Salir" del diálogo de salida (tipo 0, el único que se usa): cierra sin error. */
public final class QuitClickListener implements DialogInterface.OnClickListener {
    public final CastellActivity activity;
    public final int kind;

    public QuitClickListener(CastellActivity castellActivity, int i) {
        this.activity = castellActivity;
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Passing null closes without an error. which is ignored, so any button routed here quits.
        activity.finishWithError(null);
    }
}
