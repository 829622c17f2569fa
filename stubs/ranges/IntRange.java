// Stand-in for kotlin.ranges.IntRange under a made-up name.
package ranges;

public final class IntRange extends IntProgression {
    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
