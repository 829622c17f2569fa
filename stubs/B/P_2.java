// Stand-in for androidx.core's ViewCompat under the shrinker's name; hands on to the served
// ViewCompat and to the unhandled-key pre-dispatch merged into ModFiles.
package B;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

import app.mods.util.ModFiles;

public final class P_2 {
    public static final WeakHashMap a = new WeakHashMap();

    private P_2() {
    }

    /** dispatchUnhandledKeyEventBeforeHierarchy. */
    public static boolean b(View root, KeyEvent event) {
        return ModFiles.preDispatchUnhandledKey(root, event);
    }

    /** saveAttributeDataForStyleable. */
    public static void g(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr) {
        // defStyleRes is always 0 here, while ViewCompat takes it from the caller.
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, array, defStyleAttr, 0);
    }
}
