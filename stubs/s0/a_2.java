// Stand-in for kotlin.ranges.IntRange under the shrinker's name; its iterator is s0.b_2.
package s0;

import java.util.Iterator;

public class a_2 implements Iterable<Integer> {
    public final int first;
    public final int last;

    public a_2(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new b_2(first, last, 1);
    }
}
