/*
 * Adapts a one-argument progress callback to the two-argument next callback by adding each
 * received long to the shared counter's current value.
 */
package app.castell.bridge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class CounterStep implements Function1 {
    public final Ref.LongRef counter;
    public final Function2 next;
    public final long step;

    public CounterStep(Function2 next, Ref.LongRef counter, long step) {
        this.next = next;
        this.counter = counter;
        this.step = step;
    }

    @Override
    public final Object invoke(Object value) {
        long longValue = (Long) value;
        // The counter is only read here and is never advanced. For example, counter 1000 and value
        // 24 call next(1024, step).
        this.next.invoke(Long.valueOf(this.counter.element + longValue), Long.valueOf(step));
        return kotlin.Unit.INSTANCE;
    }
}
