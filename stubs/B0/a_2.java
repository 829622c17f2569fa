// Stand-in for kotlinx-coroutines' resumeCancellableWith under the shrinker's name; hands on to
// it.
package B0;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class a_2 {
    private a_2() {
    }

    public static void c(Continuation continuation, Object result, Object onCancellation) {
        DispatchedContinuationKt.resumeCancellableWith(continuation, result);
    }
}
