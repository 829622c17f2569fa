/*
 * Background half of sending a report. It reads the engine log from the mod's profile folder and
 * wraps the log, the screenshot bytes and the JSON report in an ErrorReport. It sends that with
 * the string held in description, then launches ReportResultJob on the main dispatcher with
 * sendReport's return value.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.CastellActivity;

import java.io.File;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ReportUploadJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set by create from the launching scope. invokeSuspend uses it to launch the result job, so it
    * must be set before the body runs.
    */
   public Object scope;
   public final CastellActivity activity;
   public final String description;
   public final byte[] payload;
   public final JSONObject report;

   public ReportUploadJob(CastellActivity castellActivity, byte[] payload, JSONObject report, String description, kotlin.coroutines.Continuation continuation) {
      super(2, continuation);
      this.activity = castellActivity;
      this.payload = payload;
      this.report = report;
      this.description = description;
   }

   @Override
   public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
      ReportUploadJob job = new ReportUploadJob(activity, this.payload, this.report, this.description, continuation);
      job.scope = scope;
      return job;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // create copies the job onto the new continuation and records the scope. The copy's body
      // then runs immediately.
      ReportUploadJob job = (ReportUploadJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      app.mods.util.ModFiles.throwOnFailure(result);
      kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
      String stringExtra = activity.getIntent().getStringExtra("id");
      // If the intent has no "id" extra, the folder name "mod" is used.
      File modDir = app.mods.util.ModFiles.getProfileDir(stringExtra == null ? "mod" : stringExtra, activity);
      String engineLog = TextFiles.read(activity, new File(modDir, "registro-motor.txt"));
      JSONObject report = this.report;
      Intrinsics.checkNotNull(report);
      // payload may be null when the screenshot copy failed.
      ErrorReport errorReport = new ErrorReport(payload, engineLog, report);
      String strSendReport = errorReport.sendReport(description);
      // The result job is launched in this coroutine's scope on Dispatchers.Main because it shows
      // a toast.
      kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlinx.coroutines.Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ReportResultJob(activity, strSendReport, null));
      return kotlin.Unit.INSTANCE;
   }
}
