// Stand-in for kotlin.coroutines.jvm.internal.BaseContinuationImpl under the shrinker's name;
// extends it.
package f0;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class a_2 extends BaseContinuationImpl {
    public a_2(Continuation completion) {
        super(completion);
    }
}
