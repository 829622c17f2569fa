// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (emoji2 is not
// served) under the shrinker's name: the context and the font request it loads from.
package I;

import android.content.Context;

public final class t_2 {
    public final Context a;
    public final Y.s_2 b;

    public t_2(Context context, Y.s_2 request) {
        this.a = context;
        this.b = request;
    }
}
