// Stand-in for AppCompat's DrawableUtils under the shrinker's name: fixDrawable (a) and the
// android:tintMode values (b) as PorterDuff modes.
package k;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class n0_2 {
    private n0_2() {
    }

    /** fixDrawable: only API 21's VectorDrawable needed a fix; nothing to do from API 24 on. */
    public static void a(Drawable drawable) {
    }

    public static PorterDuff.Mode b(int value, PorterDuff.Mode fallback) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return fallback;
        }
    }
}
