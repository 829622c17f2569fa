// Stand-in for kotlinx-coroutines' job state COMPLETING_WAITING_CHILDREN under the shrinker's
// name; hands on to kotlinx-coroutines.
package w0;

import kotlinx.coroutines.JobSupportKt;

public final class t_2 {
    public static final Object d_2 = JobSupportKt.COMPLETING_WAITING_CHILDREN;

    private t_2() {
    }
}
