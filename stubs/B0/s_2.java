// Stand-in for kotlinx.coroutines.internal.ScopeCoroutine under the shrinker's name (A =
// makeCompletingOnce); extends it.
package B0;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class s_2 extends ScopeCoroutine {
    public s_2(CoroutineContext context, Continuation continuation) {
        super(context, continuation);
    }

    public final Object A(Object proposedUpdate) {
        return makeCompletingOnce$kotlinx_coroutines_core(proposedUpdate);
    }
}
