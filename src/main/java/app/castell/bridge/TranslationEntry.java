/*
 * Holds one placeholder template from a language table: its key, its translated value and a
 * filtering length. Its lazily built pattern fills indices with the key's placeholder numbers when
 * it is first constructed.
 */
package app.castell.bridge;

import java.util.ArrayList;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class TranslationEntry {
    public final ArrayList indices;
    public final String key;
    public final int length;
    public final Lazy pattern;
    public final String value;

    public TranslationEntry(int i, String str, String str2) {
        this.key = str;
        this.value = str2;
        this.length = i;
        this.indices = new ArrayList();
        this.pattern = LazyKt.lazy(new ResultHandler(0, this));
    }
}
