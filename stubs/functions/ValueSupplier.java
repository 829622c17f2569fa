// Stand-in for kotlin.jvm.functions.Function0 under a made-up name: get() is the call.
package functions;

import kotlin.jvm.functions.Function0;

public interface ValueSupplier extends Function0 {
    Object get();

    @Override
    default Object invoke() {
        return get();
    }
}
