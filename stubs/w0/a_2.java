// Stand-in for kotlinx.coroutines.AbstractCoroutine under the shrinker's name; extends it.
package w0;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

public abstract class a_2 extends AbstractCoroutine {
    public a_2(CoroutineContext context, boolean initParentJob, boolean active) {
        super(context, initParentJob, active);
    }
}
