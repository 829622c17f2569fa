// Stand-in for kotlinx.coroutines.CompletedExceptionally under the shrinker's name (a = cause);
// extends it.
package w0;

import kotlinx.coroutines.CompletedExceptionally;

public class k_2 extends CompletedExceptionally {
    public final Throwable a;

    public k_2(Throwable cause, boolean handled) {
        super(cause, handled);
        this.a = cause;
    }
}
