package app.castell.bridge;

/**
 * Adds the counter's current value to each update before passing it on with the fixed step.
 */
public final class CounterStep implements l0.l_2 {
    public final m0.n_2 counter;
    public final l0.p_2 next;
    public final long step;

    public CounterStep(l0.p_2 next, m0.n_2 counter, long step) {
        this.next = next;
        this.counter = counter;
        this.step = step;
    }

    @Override
    public final Object invoke(Object value) {
        long longValue = (Long) value;
        // Reads the counter at call time, so later changes to it apply to later updates.
        this.next.invoke(Long.valueOf(this.counter.a + longValue), Long.valueOf(step));
        return kotlin.Unit.INSTANCE;
    }
}
