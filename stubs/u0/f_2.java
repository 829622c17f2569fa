// Stand-in for kotlin.sequences.SequencesKt (asSequence, toList) under the shrinker's name;
// hands on to it.
package u0;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class f_2 {
    private f_2() {
    }

    public static Sequence S(Iterator iterator) {
        return SequencesKt.asSequence(iterator);
    }

    public static List W(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
