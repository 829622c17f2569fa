// Stand-in for kotlin.jvm.functions.Function1 under the shrinker's name.
package l0;

public interface l_2 extends kotlin.jvm.functions.Function1 {
}
