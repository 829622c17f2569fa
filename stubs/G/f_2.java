// Stand-in for androidx.core's EdgeEffectCompat helper from API 31 under the shrinker's name;
// hands on to EdgeEffect.getDistance / onPullDistance.
package G;

import android.widget.EdgeEffect;

public final class f_2 {
    private f_2() {
    }

    public static float b(EdgeEffect effect) {
        return effect.getDistance();
    }

    public static float c(EdgeEffect effect, float deltaDistance, float displacement) {
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
