/*
 * Shifts a progress callback by a fixed offset. Each elapsed value is added to offset and passed
 * to listener together with the constant total, and the second argument is ignored. For example,
 * offset 4096, elapsed 100 and total 9000 give listener(4196, 9000).
 */
package app.castell.bridge;

import kotlin.jvm.functions.Function2;

public final class TimeOffsetFunction implements Function2 {
    public final Function2 listener;
    public final long offset;
    public final long total;

    public TimeOffsetFunction(Function2 listener, long offset, long total) {
        this.listener = listener;
        this.offset = offset;
        this.total = total;
    }

    @Override
    public final Object invoke(Object elapsed, Object ignored) {
        long longValue = ((Long) elapsed).longValue();
        listener.invoke(Long.valueOf(offset + longValue), Long.valueOf(total));
        return kotlin.Unit.INSTANCE;
    }
}
