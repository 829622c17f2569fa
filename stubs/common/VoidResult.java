package common;

// Stand-in for kotlin.Unit under a made-up name; VALUE is kotlin.Unit.INSTANCE.
public final class VoidResult {
    public static final kotlin.Unit VALUE = kotlin.Unit.INSTANCE;

    private VoidResult() {
    }
}
