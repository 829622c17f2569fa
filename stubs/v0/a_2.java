// Stand-in for kotlin.text.Charsets under the shrinker's name (a = UTF-8, b = ISO-8859-1).
package v0;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class a_2 {
    public static final Charset a = Charsets.UTF_8;
    public static final Charset b = Charsets.ISO_8859_1;

    private a_2() {
    }
}
