package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

/** Abre el selector de imágenes cuando la web pide un archivo. */
public final class FileChooserClient extends android.webkit.WebChromeClient {
    public final MainActivity activity;

    public FileChooserClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(
            android.webkit.WebView v, android.webkit.ValueCallback<android.net.Uri[]> cb,
            android.webkit.WebChromeClient.FileChooserParams p) {
        MainActivity activity = this.activity;
        android.webkit.ValueCallback<android.net.Uri[]> prev = activity.fileCallback;
        // A pending earlier callback gets null before it is replaced, so only one request is open
        // at a time.
        if (prev != null) prev.onReceiveValue(null);
        activity.fileCallback = cb;
        try {
            activity.launcherFiles.launch("image/*");
            return true;
        } catch (Exception e) {
            // If the launch throws, the callback is dropped and false is returned, so the request
            // counts as not handled.
            activity.fileCallback = null;
            return false;
        }
    }
}
