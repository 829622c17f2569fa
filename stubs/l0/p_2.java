// Stand-in for kotlin.jvm.functions.Function2 under the shrinker's name.
package l0;

public interface p_2 extends kotlin.jvm.functions.Function2 {
}
