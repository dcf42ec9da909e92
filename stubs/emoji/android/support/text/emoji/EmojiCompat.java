// Stand-in for the support library's emoji compat (android.support.text.emoji.EmojiCompat;
// support-emoji is not served here). Keeps the configuration it is set up with; text passes
// through unchanged, the platform's own emoji font drawing it.
package android.support.text.emoji;

public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public abstract static class Config {
        boolean replaceAll;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }
    }
}
