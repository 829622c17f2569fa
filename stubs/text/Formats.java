// Stand-in for the string concatenation the shrinker outlined, under a made-up name.
package text;

public final class Formats {
    private Formats() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
