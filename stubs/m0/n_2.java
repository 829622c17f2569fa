// Stand-in for kotlin.jvm.internal.Ref.LongRef under the shrinker's name (a = element).
package m0;

public final class n_2 {
    public long a;
}
