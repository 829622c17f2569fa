package app.castell.bridge;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public abstract class PathGuards {
    /**
     * Ids are 1 to 128 characters.
     */
    public static final v0.f_2 idPattern = new v0.f_2("^[A-Za-z0-9._-]{1,128}$");
    public static final v0.f_2 namePattern = new v0.f_2("^[A-Za-z0-9 !()._,+'-]{1,160}$");

    /** true si target queda dentro de base, comparando rutas canónicas. */
    public static boolean isInside(File base, File target) {
        try {
            String canonicalPath = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as "base2" out. base itself does not
            // count as inside.
            return v0.p_2.X(canonicalPath, base.getCanonicalPath() + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSafeId(String value) {
        // The pattern allows dots, so ".." is rejected separately.
        return value != null && idPattern.b(value) && !v0.h.Z(value, "..");
    }

    public static boolean isSafeName(String value) {
        return value != null && namePattern.b(value) && !v0.h.Z(value, "..") && Intrinsics.areEqual(v0.h.r0(value).toString(), value);
    }
}
