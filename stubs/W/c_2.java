// Stand-in for one route of androidx.webkit's WebViewAssetLoader (not served) under the
// shrinker's name: host (a), path prefix (b) and the handler for paths below it (c).
package W;

import webkit.PathHandler;

public final class c_2 {
    public final String a;
    public final String b;
    public final PathHandler c;

    public c_2(String host, String prefix, PathHandler handler) {
        this.a = host;
        this.b = prefix;
        this.c = handler;
    }
}
