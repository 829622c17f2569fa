// Stand-in for Kotlin's MatcherMatchResult under a made-up name (matcher, input read directly);
// the same match object as v0.e_2, which callers also cast it to.
package text;

import java.util.regex.Matcher;

public final class RouteMatch extends v0.e_2 {
    public final Matcher matcher;
    public final String input;

    public RouteMatch(Matcher matcher, String input) {
        super(matcher);
        this.matcher = matcher;
        this.input = input;
    }

    public RouteGroups groups() {
        return new RouteGroups(matcher);
    }
}
