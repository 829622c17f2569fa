// Stand-in for androidx.core's ImageViewCompat under the shrinker's name; hands on to
// ImageView.setImageTintList / setImageTintMode.
package G;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class g_2 {
    private g_2() {
    }

    public static void c(ImageView view, ColorStateList tint) {
        view.setImageTintList(tint);
    }

    public static void d(ImageView view, PorterDuff.Mode mode) {
        view.setImageTintMode(mode);
    }
}
