// Stand-in for kotlin.Result.Failure under the shrinker's name (field a = the exception).
package a0;

public final class c_2 {
    public final Throwable a;

    public c_2(Throwable exception) {
        this.a = exception;
    }
}
