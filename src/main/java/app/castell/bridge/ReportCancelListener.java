/*
 * When the report dialog is cancelled, clears the activity's screenshotTaken flag. The send path
 * also resets this flag when it ends.
 */
package app.castell.bridge;

import android.content.DialogInterface;

import com.velvorix.fmcastellmods.CastellActivity;

public final class ReportCancelListener implements DialogInterface.OnCancelListener {
    public final CastellActivity activity;

    public ReportCancelListener(CastellActivity castellActivity) {
        this.activity = castellActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.screenshotTaken = false;
    }
}
