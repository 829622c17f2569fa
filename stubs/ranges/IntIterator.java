// Stand-in for kotlin.ranges.IntProgressionIterator under a made-up name (hasNext read as a
// field); hands on to it.
package ranges;

import java.util.Iterator;

import kotlin.ranges.IntProgressionIterator;

public final class IntIterator implements Iterator<Integer> {
    private final IntProgressionIterator iterator;
    public boolean hasNext;

    public IntIterator(int first, int last, int step) {
        this.iterator = new IntProgressionIterator(first, last, step);
        this.hasNext = iterator.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        int value = iterator.nextInt();
        hasNext = iterator.hasNext();
        return value;
    }
}
