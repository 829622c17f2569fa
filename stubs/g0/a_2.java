// Stand-in for the Kotlin stdlib's reflective handle on Throwable.addSuppressed (a; null when
// missing).
package g0;

import java.lang.reflect.Method;

public final class a_2 {
    public static final Method a;

    static {
        Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        a = method;
    }

    private a_2() {
    }
}
