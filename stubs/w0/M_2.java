// Stand-in for kotlinx.coroutines.IncompleteStateBox under the shrinker's name (a = the boxed
// state).
package w0;

public final class M_2 {
    public final L_2 a;

    public M_2(L_2 state) {
        this.a = state;
    }
}
