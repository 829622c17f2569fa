// Stand-in for Kotlin's MatchResult.groupValues under a second made-up name; the same as Groups.
package text;

import java.util.regex.Matcher;

public final class RouteGroups extends Groups {
    public RouteGroups(Matcher matcher) {
        super(matcher);
    }
}
