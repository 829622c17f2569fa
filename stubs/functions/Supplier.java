// Stand-in for kotlin.jvm.functions.Function0 under a made-up name: compute() is the call (the
// same function as ValueSupplier, whose get() callers use).
package functions;

public interface Supplier extends ValueSupplier {
    Object compute();

    @Override
    default Object get() {
        return compute();
    }
}
