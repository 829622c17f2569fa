// Stand-in for kotlin.io.FilesKt under the shrinker's name (text in UTF-8 unless given); hands
// on to it.
package j0;

import java.io.File;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class l_2 {
    private l_2() {
    }

    /** appendText. */
    public static void S(File file, String text) {
        FilesKt.appendText(file, text, Charsets.UTF_8);
    }

    /** copyTo(target), no overwrite. */
    public static File T(File file, File target) {
        return FilesKt.copyTo(file, target, false, 8192);
    }

    /** deleteRecursively. */
    public static boolean U(File file) {
        return FilesKt.deleteRecursively(file);
    }

    /** nameWithoutExtension. */
    public static String V(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }

    /** readBytes. */
    public static byte[] W(File file) {
        return FilesKt.readBytes(file);
    }

    /** readText(charset). */
    public static String X(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    /** readText. */
    public static String Y(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    /** writeBytes. */
    public static void Z(File file, byte[] bytes) {
        FilesKt.writeBytes(file, bytes);
    }

    /** writeText. */
    public static void b0(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
