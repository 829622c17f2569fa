// Stand-in for AppCompat's R.styleable under the shrinker's name: f = AppCompatImageView's
// attributes (src, srcCompat, tint, tintMode), here the platform's.
package f;

public final class a_2 {
    /**
     * Entry 1 repeats android:src where AppCompat has its own srcCompat attribute.
     */
    public static final int[] f = {android.R.attr.src, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode};

    private a_2() {
    }
}
