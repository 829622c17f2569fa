// Stand-in for androidx.core's EdgeEffectCompat helper before API 31 under the shrinker's name;
// hands on to EdgeEffect.onPull.
package G;

import android.widget.EdgeEffect;

public final class e_2 {
    private e_2() {
    }

    public static void a(EdgeEffect effect, float deltaDistance, float displacement) {
        effect.onPull(deltaDistance, displacement);
    }
}
