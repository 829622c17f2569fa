// Stand-in for kotlin.io.FilesKt under a made-up name (text in UTF-8 unless given); hands on to
// it.
package io;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileUtils {
    private FileUtils() {
    }

    /** copyTo(target, overwrite = true). */
    public static File copy(File source, File target) {
        return FilesKt.copyTo(source, target, true, 8192);
    }

    public static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }

    public static String nameWithoutExtension(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }

    public static byte[] readBytes(File file) {
        return FilesKt.readBytes(file);
    }

    public static ArrayList readLines(File file, Charset charset) {
        return new ArrayList(FilesKt.readLines(file, charset));
    }

    public static String readText(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    public static void writeText(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
