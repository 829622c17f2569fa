// Stand-in for androidx.core's TextViewCompat helper from API 28 under the shrinker's name;
// hands on to TextView and DecimalFormatSymbols.
package G;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public final class q_2 {
    private q_2() {
    }

    public static String[] b(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }

    public static PrecomputedText.Params c(TextView textView) {
        return textView.getTextMetricsParams();
    }

    public static void d(TextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }
}
