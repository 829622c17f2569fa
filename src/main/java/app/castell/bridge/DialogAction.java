package app.castell.bridge;

import android.content.DialogInterface;

import com.velvorix.fmcastellmods.CastellActivity;

/**
 * "Cancelar" del diálogo de reporte (tipo 1, el único que se usa): como ReportCancelListener,
 * limpia la marca para que otro reporte tome una captura nueva.
 */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final CastellActivity activity;
    public final int kind;

    public DialogAction(CastellActivity castellActivity, int i) {
        this.activity = castellActivity;
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button routed here only resets screenshotTaken, whatever which is; nothing is sent.
        activity.screenshotTaken = false;
    }
}
