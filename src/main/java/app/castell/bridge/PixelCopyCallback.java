/*
 * Forwards a PixelCopy result to the owning ReportFunction as a Boolean. The value is true only
 * for result code 0 (PixelCopy.SUCCESS).
 */
package app.castell.bridge;

import android.view.PixelCopy;

import com.velvorix.fmcastellmods.CastellActivity;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
   public final ReportFunction owner;

   public PixelCopyCallback(ReportFunction reportFunction) {
      this.owner = reportFunction;
   }

   @Override
   public final void onPixelCopyFinished(int copyResult) {
      int delayMs = CastellActivity.DEFAULT_SAVE_DELAY_MS;
      owner.invoke(Boolean.valueOf(copyResult == 0));
   }
}
