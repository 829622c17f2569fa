// Stand-in for Kotlin's MatcherMatchResult under a made-up name; works on java.util.regex.
package text;

import java.util.regex.Matcher;

public final class MatcherMatchResult {
    public final Matcher matcher;
    public final CharSequence input;

    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public Groups getGroupValues() {
        return new Groups(matcher);
    }
}
