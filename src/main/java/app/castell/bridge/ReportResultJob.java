/*
 * Coroutine body that runs after a report upload. It clears the activity's screenshotTaken flag
 * and shows a long toast with the upload's message, or a default thank-you text when that message
 * is null. ReportUploadJob launches it on the main dispatcher, which showing a toast needs.
 */
package app.castell.bridge;

import android.widget.Toast;

import com.velvorix.fmcastellmods.CastellActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ReportResultJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CastellActivity activity;
   public final String message;

   public ReportResultJob(CastellActivity castellActivity, String message, kotlin.coroutines.Continuation continuation) {
      super(2, continuation);
      this.activity = castellActivity;
      this.message = message;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
      return new ReportResultJob(activity, message, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Builds a fresh copy bound to the given continuation and runs its body at once. The body
      // never suspends, so Unit is returned directly.
      ReportResultJob job = (ReportResultJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      app.mods.util.ModFiles.throwOnFailure(result);
      activity.screenshotTaken = false;
      Toast.makeText(activity, message != null ? message : Localizer.translate("¡Reporte enviado! Gracias por ayudar a mejorar el mod.", "Report sent! Thanks for helping improve the mod."), Toast.LENGTH_LONG).show();
      return kotlin.Unit.INSTANCE;
   }
}
