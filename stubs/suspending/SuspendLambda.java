// Stand-in for kotlin.coroutines.jvm.internal.SuspendLambda under a made-up name: a
// ContinuationImpl that is a SuspendFunction, as SuspendLambda is. It does not extend
// SuspendLambda because javac refuses SuspendLambda's FunctionBase<Object> next to the raw
// Function2 that the bodies on it implement; kotlinx-coroutines only needs the
// BaseContinuationImpl (create + invokeSuspend).
package suspending;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendFunction;

public abstract class SuspendLambda extends ContinuationImpl implements SuspendFunction {
    public SuspendLambda(Continuation completion) {
        super(completion);
    }
}
