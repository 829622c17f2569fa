// Stand-in for Kotlin's MatcherMatchResult under the shrinker's name (a = the java.util.regex
// matcher of the match).
package v0;

import java.util.regex.Matcher;

public class e_2 {
    public final Matcher a;

    public e_2(Matcher matcher) {
        this.a = matcher;
    }
}
