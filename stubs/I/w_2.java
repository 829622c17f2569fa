// Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback (emoji2 is not served) under the
// shrinker's name.
package I;

public abstract class w_2 {
}
