// Stand-in for Kotlin's MatchResult.groupValues under a made-up name: group i of the match, ""
// for a group that took no part.
package text;

import java.util.AbstractList;
import java.util.regex.Matcher;

public class Groups extends AbstractList<String> {
    private final Matcher matcher;

    public Groups(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        String group = matcher.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return matcher.groupCount() + 1;
    }
}
