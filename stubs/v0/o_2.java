// Stand-in for kotlin.text.StringsKt.toIntOrNull under the shrinker's name; hands on to it.
package v0;

import kotlin.text.StringsKt;

public final class o_2 {
    private o_2() {
    }

    public static Integer S(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
