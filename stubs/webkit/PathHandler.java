// Stand-in for androidx.webkit's WebViewAssetLoader.PathHandler (not served): answers a request
// for a path below a route's prefix; null lets the WebView load it itself.
package webkit;

import android.webkit.WebResourceResponse;

public interface PathHandler {
    WebResourceResponse handle(String path);
}
