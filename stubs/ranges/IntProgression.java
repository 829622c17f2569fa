// Stand-in for kotlin.ranges.IntProgression under a made-up name (first, last, step read
// directly); its iterator hands on to kotlin.ranges.IntProgressionIterator.
package ranges;

import java.util.Iterator;

public class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(first, last, step);
    }
}
