// Stand-in for kotlin.Lazy (by lazy { ... }) under a made-up name; hands on to LazyKt.lazy.
package base;

import functions.Supplier;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class StateHolder implements Lazy {
    private final Lazy lazy;

    public StateHolder(Supplier initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
