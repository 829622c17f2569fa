// Stand-in for kotlin.Triple under the shrinker's name; its fields are read directly.
package a0;

public final class f_2 {
    public final Object a;
    public final Object b;
    public final Object c;

    public f_2(Object first, Object second, Object third) {
        this.a = first;
        this.b = second;
        this.c = third;
    }
}
