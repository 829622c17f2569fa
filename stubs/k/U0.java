// Stand-in for AppCompat's TintInfo under the shrinker's name: tint list (a) and mode (b).
package k;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Unlike AppCompat's TintInfo, no flags record whether a list or a mode was set.
 */
public final class U0 {
    public ColorStateList a;
    public PorterDuff.Mode b;
}
