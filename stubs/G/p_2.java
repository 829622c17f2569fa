// Stand-in for androidx.core's TextViewCompat helper from API 24 under the shrinker's name;
// hands on to android.icu's DecimalFormatSymbols.
package G;

import android.icu.text.DecimalFormatSymbols;

import java.util.Locale;

public final class p_2 {
    private p_2() {
    }

    public static DecimalFormatSymbols a(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
