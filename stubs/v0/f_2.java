// Stand-in for kotlin.text.Regex under the shrinker's name; hands on to it.
package v0;

import java.util.regex.Pattern;

import kotlin.text.Regex;

public final class f_2 {
    private final Regex regex;

    public f_2(String pattern) {
        this(pattern, 0);
    }

    public f_2(String pattern, int flags) {
        this.regex = new Regex(Pattern.compile(pattern, flags));
    }

    /** matches(input): the whole input fits. */
    public boolean b(CharSequence input) {
        return regex.matches(input);
    }

    /** replace(input, ""). */
    public String c(CharSequence input) {
        return regex.replace(input, "");
    }
}
