/*
 * Accepts files whose names end in ".mcd", with kind selecting an extra test applied on top of
 * that suffix check.
 */
package app.castell.bridge;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;

public final class DumpFileFilter implements FileFilter {
    public final int kind;

    public DumpFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        // Kind 0 also requires a regular file, kind 1 a length exactly equal to
        // Crypto.SEALED_LENGTH, and kind 2 nothing more; every other value falls to the
        // name-pattern exclusion.
        switch (kind) {
            case 0:
                return file.isFile() && file.getName().endsWith(".mcd");
            case 1:
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                return name.endsWith(".mcd") && file.length() == Crypto.SEALED_LENGTH;
            case 2:
                String name2 = file.getName();
                Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                return name2.endsWith(".mcd");
            default:
                String name3 = file.getName();
                Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                if (!name3.endsWith(".mcd")) {
                    return false;
                }
                // The pattern is compiled on every call, and find() matches anywhere in the name,
                // so a name that merely contains one of the alternatives is rejected.
                Pattern compile = Pattern.compile("danada|sospechosa|vieja|sin-llave|rechazada");
                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                String name4 = file.getName();
                Intrinsics.checkNotNullExpressionValue(name4, "getName(...)");
                return !compile.matcher(name4).find();
        }
    }
}
