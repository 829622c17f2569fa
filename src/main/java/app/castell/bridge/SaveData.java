/*
 * Immutable holder for a save: its bytes, a name, a count, a label, and enabled and locked flags.
 * Only data is null-checked in the constructor; the other references may be null.
 */
package app.castell.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class SaveData {
    public final boolean enabled;
    public final byte[] data;
    public final boolean locked;
    public final int count;
    public final String label;
    public final String name;


    public SaveData(byte[] data, String name, int count, String label, boolean enabled, boolean locked) {
        Intrinsics.checkNotNullParameter(data, "datos");
        this.data = data;
        this.name = name;
        this.count = count;
        this.label = label;
        this.enabled = enabled;
        this.locked = locked;
    }
}
