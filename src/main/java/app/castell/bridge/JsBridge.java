/*
 * Exposes one method to JavaScript in the WebView that queues a named native call. Arguments are
 * parsed here, and the call itself runs as a JsBridgeCall on the IO dispatcher within the
 * activity's lifecycle scope.
 */
package app.castell.bridge;

import android.webkit.JavascriptInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import org.json.JSONArray;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * This runs on the WebView's JavaScript bridge thread and returns at once. Malformed args JSON
     * becomes an empty array so the call is still dispatched, and i is passed through unchanged.
     */
    @JavascriptInterface
    public final void llamar(int i, String metodo, String args) {
        Intrinsics.checkNotNullParameter(metodo, "metodo");
        Intrinsics.checkNotNullParameter(args, "args");
        JSONArray array;
        try {
            array = new JSONArray(args);
        } catch (Exception e) {
            array = new JSONArray();
        }

        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new JsBridgeCall(activity, metodo, array, i));
    }
}
