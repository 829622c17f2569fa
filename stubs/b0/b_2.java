// Stand-in for the Kotlin stdlib helpers the shrinker merged into b0.b_2 (setOf, until,
// closeFinally, compareValues, intercepted) and AppCompat's getDrawable; hands on to kotlin-stdlib
// and Context.getDrawable.
package b0;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Closeable;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class b_2 {
    private b_2() {
    }

    public static Continuation C(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Set Q(Object[] elements) {
        return SetsKt.setOf(elements);
    }

    public static s0.a_2 R(int from, int until) {
        IntRange range = RangesKt.until(from, until);
        return new s0.a_2(range.getFirst(), range.getLast());
    }

    public static void g(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static int k(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    public static Drawable x(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
