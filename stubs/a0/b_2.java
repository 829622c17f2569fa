// Stand-in for kotlin.Pair under the shrinker's name; its fields are read directly.
package a0;

public final class b_2 {
    public final Object a;
    public final Object b;

    public b_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
