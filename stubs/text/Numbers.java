// Stand-in for kotlin.text.StringsKt's toIntOrNull/toLongOrNull under a made-up name; hands on
// to it (null when the text is not a number).
package text;

import kotlin.text.StringsKt;

public final class Numbers {
    private Numbers() {
    }

    public static Integer parseInt(String text) {
        return StringsKt.toIntOrNull(text);
    }

    public static Long parseLong(String text) {
        return StringsKt.toLongOrNull(text);
    }
}
