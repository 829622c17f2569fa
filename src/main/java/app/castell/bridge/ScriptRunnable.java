/*
 * Runnable that acts on the activity with the stored string. Kinds 0 and 2 run it as JavaScript in
 * the activity's WebView, and kind 1 or any other kind opens it through openInBrowser.
 */
package app.castell.bridge;

import android.webkit.WebView;

import com.velvorix.fmcastellmods.MainActivity;

public final class ScriptRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String script;

    public ScriptRunnable(MainActivity mainActivity, String str, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.script = str;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String str = this.script;
        switch (this.kind) {
            case 0:
                WebView web = mainActivity.web;
                // Passing null as the callback discards the script's result.
                web.evaluateJavascript(str, null);
                return;
            case 1:
                mainActivity.openInBrowser(str);
                return;
            case 2:
                WebView web2 = mainActivity.web;
                web2.evaluateJavascript(str, null);
                return;
            default:
                mainActivity.openInBrowser(str);
                return;
        }
    }
}
