// Stand-in for the support library's emoji compat
// (android.support.text.emoji.FontRequestEmojiCompatConfig; support-emoji is not served here).
// Names the downloadable emoji font; nothing is downloaded here.
package android.support.text.emoji;

import android.content.Context;
import android.support.v4.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    private final FontRequest request;

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this.request = request;
    }
}
