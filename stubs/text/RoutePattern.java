// Stand-in for kotlin.text.Regex under a made-up name (pattern read directly); works on
// java.util.regex.
package text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RoutePattern {
    public final Pattern pattern;

    public RoutePattern(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /** replace(input, ""): input with every match removed. */
    public String normalize(CharSequence input) {
        return pattern.matcher(input).replaceAll("");
    }

    /** find(input): the first match, or null. */
    public static RouteMatch match(RoutePattern regex, CharSequence input) {
        Matcher matcher = regex.pattern.matcher(input);
        return matcher.find() ? new RouteMatch(matcher, input.toString()) : null;
    }
}
