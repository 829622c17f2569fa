// Stand-in for androidx.webkit's WebViewAssetLoader.AssetsPathHandler (not served): serves
// files of the app's assets below folder; hands on to AssetManager.open. A missing file is a 404.
package webkit;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Locale;

public final class AssetsPathHandler implements PathHandler {
    private final Context context;
    private final String folder;

    /**
     * androidx.webkit's constructor takes only the Context; this stub adds a folder prefix.
     */
    public AssetsPathHandler(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    @Override
    public WebResourceResponse handle(String path) {
        InputStream stream;
        try {
            stream = context.getAssets().open(folder + path);
        } catch (IOException e) {
            // A missing asset gives an empty 404 here; androidx.webkit instead returns a response
            // with null type, encoding and data.
            return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
        return new WebResourceResponse(mimeType(path), null, stream);
    }

    private static String mimeType(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
            case "mjs":
                return "text/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "svg":
                return "image/svg+xml";
            case "webp":
                return "image/webp";
            case "woff2":
                return "font/woff2";
            default:
                String guessed = URLConnection.guessContentTypeFromName(path);
                return guessed != null ? guessed : "application/octet-stream";
        }
    }
}
