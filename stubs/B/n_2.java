// Stand-in for AppCompat's TintTypedArray under the shrinker's name (b = the TypedArray); hands
// on to Context.obtainStyledAttributes and TypedArray.
package B;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class n_2 {
    public final Context a;
    public final TypedArray b;

    public n_2(Context context, TypedArray array) {
        this.a = context;
        this.b = array;
    }

    public static n_2 h(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        // defStyleRes is fixed at 0, while TintTypedArray takes it as an argument.
        return new n_2(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /** getColorStateList. */
    public ColorStateList b(int index) {
        return b.getColorStateList(index);
    }

    /** recycle. */
    public void m() {
        b.recycle();
    }
}
