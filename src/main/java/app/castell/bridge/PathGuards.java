/*
 * Checks whether a file lies under a base directory and whether id and name strings match
 * restricted patterns.
 */
package app.castell.bridge;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class PathGuards {
    public static final Regex idPattern = new Regex("^[A-Za-z0-9._-]{1,128}$");
    public static final Regex namePattern = new Regex("^[A-Za-z0-9 !()._,+'-]{1,160}$");

    /** true si target queda dentro de base, comparando rutas canónicas. */
    public static boolean isInside(File base, File target) {
        try {
            String canonicalPath = target.getCanonicalPath();
            // Requires base plus a separator as a prefix, so base itself counts as outside; any IO
            // failure returns false.
            return StringsKt.startsWith(canonicalPath, base.getCanonicalPath() + File.separator, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSafeId(String value) {
        return value != null && idPattern.matches(value) && !StringsKt.contains(value, "..", false);
    }

    public static boolean isSafeName(String value) {
        // Besides the pattern and the ".." ban, a name may not start or end with whitespace, so "
        // a" fails.
        return value != null && namePattern.matches(value) && !StringsKt.contains(value, "..", false) && Intrinsics.areEqual(StringsKt.trim(value).toString(), value);
    }
}
