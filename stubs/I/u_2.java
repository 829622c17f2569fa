// Stand-in for emoji2's FontRequestEmojiCompatConfig (emoji2 is not served) under the
// shrinker's name: the config with its metadata loader.
package I;

public final class u_2 {
    public final t_2 a;

    public u_2(t_2 loader) {
        this.a = loader;
    }
}
