// Stand-in for kotlin.text.Regex under a made-up name (nativePattern read directly); works on
// java.util.regex.
package text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Regex {
    public final Pattern nativePattern;

    public Regex(String pattern) {
        this(pattern, 0);
    }

    public Regex(String pattern, int flags) {
        this.nativePattern = Pattern.compile(pattern, flags);
    }

    /** The first match in input, or null. */
    public static MatcherMatchResult find(Regex regex, CharSequence input) {
        Matcher matcher = regex.nativePattern.matcher(input);
        return matcher.find() ? new MatcherMatchResult(matcher, input) : null;
    }
}
