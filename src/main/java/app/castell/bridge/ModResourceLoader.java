/*
 * Serves image files from installed mod directories to the WebView for paths under mods/. A
 * request must match the route pattern, name an installed mod, pass the PathGuards name check, and
 * point to an existing regular file inside that mod's directory. Any failure yields an empty 404.
 * The MIME type is picked from the file extension.
 */
package app.castell.bridge;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.regex.Matcher;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import text.Groups;
import text.MatcherMatchResult;
import text.Regex;
import webkit.PathHandler;

// recursos locales de /mods/
public final class ModResourceLoader implements PathHandler {
    public final AppStorage store;
    public final Regex modPattern;

    public ModResourceLoader(AppStorage datos) {
        Intrinsics.checkNotNullParameter(datos, "datos");
        this.store = datos;
        // The pattern is anchored. It allows a mod id of 1 to 128 characters and a file name of 1
        // to 120 characters, using letters, digits, dot, underscore and hyphen but no slash, so
        // only files directly inside the mod directory match. Extensions are lowercase png, jpg,
        // jpeg, webp or gif.
        this.modPattern = new Regex("^mods/([A-Za-z0-9._-]{1,128})/([A-Za-z0-9._-]{1,120}\\.(png|jpe?g|webp|gif))$", 0);
    }

    @Override // PathHandler
    public final WebResourceResponse handle(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        Regex routePattern = this.modPattern;
        routePattern.getClass();
        Matcher matcher = routePattern.nativePattern.matcher(path);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        // matches() requires the whole path to fit the pattern, not just a substring.
        MatcherMatchResult match = !matcher.matches() ? null : new MatcherMatchResult(matcher, path);
        if (match == null) {
            return notFound();
        }
        String modId = (String) ((Groups) match.getGroupValues()).get(1);
        String fileName = (String) ((Groups) match.getGroupValues()).get(2);
        String extension = (String) ((Groups) match.getGroupValues()).get(3);
        File modDir = this.store.installedModDir(modId);
        if (modDir == null) {
            return notFound();
        }
        if (!PathGuards.isSafeName(fileName)) {
            return notFound();
        }
        File localFile = new File(modDir, fileName);
        // isInside is checked in addition to the name rules and the regular-file check.
        if (!localFile.isFile() || !PathGuards.isInside(modDir, localFile)) {
            return notFound();
        }
        String lowercase = extension.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowercase, "toLowerCase(...)");
        String str = "image/jpeg";
        // The switch is on hashCode, and each case confirms the string with equals. jpg and jpeg
        // match no case and keep the image/jpeg default. For example, mods/m1/a.jpeg gives groups
        // m1, a.jpeg and jpeg, and the type image/jpeg.
        switch (lowercase.hashCode()) {
            case 102340:
                if (lowercase.equals("gif")) {
                    str = "image/gif";
                }
                break;
            case 111145:
                if (lowercase.equals("png")) {
                    str = "image/png";
                }
                break;
            case 3645340:
                if (lowercase.equals("webp")) {
                    str = "image/webp";
                }
                break;
        }
        try {
            // A file that cannot be opened still returns 404.
            return new WebResourceResponse(str, null, new FileInputStream(localFile));
        } catch (Exception e) {
            return notFound();
        }
    }

    public static WebResourceResponse notFound() {
        return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }
}
