// Stand-in for androidx.core's PrecomputedTextCompat.Params under the shrinker's name; hands on
// to android.text.PrecomputedText.Params (a).
package z;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

public final class b_2 {
    public final PrecomputedText.Params a;

    public b_2(PrecomputedText.Params params) {
        this.a = params;
    }

    public b_2(TextPaint paint, TextDirectionHeuristic direction, int breakStrategy, int hyphenationFrequency) {
        this(new PrecomputedText.Params.Builder(paint).setTextDirection(direction).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build());
    }
}
