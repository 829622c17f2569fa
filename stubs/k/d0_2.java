// Stand-in for AppCompat's AppCompatTextView under the shrinker's name; a plain TextView.
package k;

import android.content.Context;
import android.widget.TextView;

public class d0_2 extends TextView {
    public d0_2(Context context) {
        super(context);
    }
}
