// Stand-in for androidx.core's TextViewCompat helper from API 23 under the shrinker's name;
// hands on to TextView.
package G;

import android.widget.TextView;

public final class o_2 {
    private o_2() {
    }

    public static int a(TextView textView) {
        return textView.getBreakStrategy();
    }

    public static int d(TextView textView) {
        return textView.getHyphenationFrequency();
    }
}
