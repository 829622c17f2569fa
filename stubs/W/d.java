// Stand-in for androidx.webkit's WebViewAssetLoader (not served) under the shrinker's name: the
// routes (W.c_2) that AssetWebViewClient matches requests against (a).
package W;

import java.util.List;

public final class d {
    public final List a;

    public d(List routes) {
        this.a = routes;
    }
}
