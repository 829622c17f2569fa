// Stand-in for kotlin.text.StringsKt (replace, startsWith) under the shrinker's name; hands on
// to it.
package v0;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {
    }

    /** replace(old, new). */
    public static String W(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    /** startsWith(prefix). */
    public static boolean X(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
