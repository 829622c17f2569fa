// Stand-in for kotlin.Unit under the shrinker's name (c = the one value).
package a0;

public final class g_2 {
    public static final g_2 c = new g_2();

    private g_2() {
    }

    @Override
    public String toString() {
        return kotlin.Unit.INSTANCE.toString();
    }
}
