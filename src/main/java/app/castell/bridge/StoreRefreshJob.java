/*
 * Coroutine body that uploads one game folder through MainActivity's card store with the argument
 * "tienda". Any exception is swallowed, so a failed upload reports nothing. invoke makes a copy
 * for the new continuation and runs its body at once; the body never suspends, so the job finishes
 * inside invoke.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import java.io.File;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StoreRefreshJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;
   public final File gameDir;

   public StoreRefreshJob(MainActivity mainActivity, File file, kotlin.coroutines.Continuation continuation) {
      super(2, continuation);
      this.activity = mainActivity;
      this.gameDir = file;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
      return new StoreRefreshJob(activity, gameDir, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      StoreRefreshJob job = (StoreRefreshJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      app.mods.util.ModFiles.throwOnFailure(result);
      try {
         MainActivity mainActivity = activity;
         File file = gameDir;
         // getCardStore() is also inside the try, so an error from it is swallowed as well.
         mainActivity.getCardStore().uploadOne(file, "tienda");
      } catch (Exception exception) {
      }
      return kotlin.Unit.INSTANCE;
   }
}
