// Stand-in for the Kotlin stdlib's Android SDK version probe (a); hands on to
// android.os.Build.VERSION.SDK_INT.
package h0;

import android.os.Build;

public final class a_2 {
    public static final Integer a = Build.VERSION.SDK_INT;

    private a_2() {
    }
}
