/*
 * Routes WebView traffic. A request for a registered authority and path prefix is answered by that
 * route's handler. Navigation leaves the WebView only when it is an external https link, which
 * goes to the activity.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

/** Sirve los recursos locales a la web y abre fuera los enlaces https ajenos. */
public final class AssetWebViewClient extends android.webkit.WebViewClient {
    public final W.d routes;
    public final MainActivity activity;

    public AssetWebViewClient(W.d router, MainActivity activity) {
        this.routes = router;
        this.activity = activity;
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(
            android.webkit.WebView v, android.webkit.WebResourceRequest req) {
        android.net.Uri url = req.getUrl();
        java.util.Iterator iterator = this.routes.a.iterator();
        while (iterator.hasNext()) {
            W.c_2 route = (W.c_2) iterator.next();
            java.lang.String scheme = url.getScheme();
            java.lang.String prefix = route.b;
            webkit.PathHandler h = null;
            // The test passes only when the scheme is https, the authority equals route.a and the
            // path starts with route.b. The first matching route in routes.a wins.
            if (!scheme.equals("http") && (scheme.equals("http") || scheme.equals("https"))
                    && url.getAuthority().equals(route.a) && url.getPath().startsWith(prefix)) {
                h = route.c;
            }
            if (h != null) {
                // The handler gets the path with the first match of the prefix removed: prefix
                // /assets/ and path /assets/a.png give a.png.
                return h.handle(url.getPath().replaceFirst(prefix, ""));
            }
        }
        // Returning null lets the WebView load the request itself.
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
            android.webkit.WebView v, android.webkit.WebResourceRequest req) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(req.getUrl().getScheme(), "https")
                && kotlin.jvm.internal.Intrinsics.areEqual(req.getUrl().getHost(), "appassets.androidplatform.net")) {
            return false;
        }
        boolean allowExternal = kotlin.jvm.internal.Intrinsics.areEqual(req.getUrl().getScheme(), "https");
        if (allowExternal) {
            String openUrl = req.getUrl().toString();
            this.activity.openInBrowser(openUrl);
        }
        // No other link loads in the WebView. Only https ones are passed to openInBrowser, so http
        // links and custom schemes do nothing.
        return true;
    }
}
