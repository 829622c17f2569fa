// Stand-in for kotlin.coroutines.jvm.internal.SuspendLambda under the shrinker's name: a
// ContinuationImpl that is a SuspendFunction, as SuspendLambda is. It does not extend
// SuspendLambda because javac refuses SuspendLambda's FunctionBase<Object> next to the raw
// Function2 that the bodies on it implement; kotlinx-coroutines only needs the
// BaseContinuationImpl (create + invokeSuspend).
package f0;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendFunction;

public abstract class g_2 extends ContinuationImpl implements SuspendFunction {
    public g_2(Continuation completion) {
        super(completion);
    }
}
