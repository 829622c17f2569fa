// Stand-in for AppCompat's ResourceManagerInternal.tintDrawable under the shrinker's name; hands
// on to Drawable.setTintList / setTintMode.
package k;

import android.graphics.drawable.Drawable;

public final class u_2 {
    private u_2() {
    }

    /**
     * state is ignored here; AppCompat mutates the drawable and uses state to pick the list's
     * colour for a colour filter.
     */
    public static void d(Drawable drawable, U0 tint, int[] state) {
        drawable.setTintList(tint.a);
        drawable.setTintMode(tint.b);
    }
}
