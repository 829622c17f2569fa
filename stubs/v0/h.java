// Stand-in for kotlin.text.StringsKt under the shrinker's name; hands on to it.
package v0;

import java.util.List;

import kotlin.text.StringsKt;

public final class h {
    private h() {
    }

    /** contains(char). */
    public static boolean Y(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    /** contains(other). */
    public static boolean Z(CharSequence text, CharSequence other) {
        return StringsKt.contains(text, other, false);
    }

    /** split(delimiters). */
    public static List l0(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    /** substringBefore(delimiter). */
    public static String o0(String text, char delimiter) {
        return StringsKt.substringBefore(text, delimiter, text);
    }

    /** trim(). */
    public static CharSequence r0(CharSequence text) {
        return StringsKt.trim(text);
    }
}
