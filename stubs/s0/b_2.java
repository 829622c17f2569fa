// Stand-in for kotlin.ranges.IntProgressionIterator under the shrinker's name (c = hasNext,
// a() = nextInt); hands on to it.
package s0;

import java.util.Iterator;

import kotlin.ranges.IntProgressionIterator;

public final class b_2 implements Iterator<Integer> {
    private final IntProgressionIterator iterator;
    public boolean c;

    public b_2(int first, int last, int step) {
        this.iterator = new IntProgressionIterator(first, last, step);
        this.c = iterator.hasNext();
    }

    public int a() {
        int value = iterator.nextInt();
        c = iterator.hasNext();
        return value;
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public Integer next() {
        return a();
    }
}
