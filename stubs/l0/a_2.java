// Stand-in for kotlin.jvm.functions.Function0 under the shrinker's name: a() is the call,
// get() and invoke() its other names.
package l0;

import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0 {
    Object a();

    default Object get() {
        return a();
    }

    @Override
    default Object invoke() {
        return a();
    }
}
