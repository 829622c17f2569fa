// Stand-in for the kotlin.jvm.internal.TypeIntrinsics check before a cast to a two-argument
// function; hands on to it.
package m0;

import kotlin.jvm.internal.TypeIntrinsics;

public final class r_2 {
    private r_2() {
    }

    public static Object a(Object function) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, 2);
    }
}
