// Stand-in for kotlinx-coroutines' launch (with Kotlin's default-argument mask) and the job
// state COMPLETING_WAITING_CHILDREN under the shrinker's name; hands on to kotlinx-coroutines.
package w0;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupportKt;

public final class t_2 {
    public static final Object d_2 = JobSupportKt.COMPLETING_WAITING_CHILDREN;

    private t_2() {
    }

    /** launch(scope, context, block); bit 0 of mask leaves the context empty. */
    public static Job j(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }
}
