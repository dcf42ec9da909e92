/*
 * Appends text carrying one span, on every API level, and returns the same builder so that calls
 * can be chained.
 */
package com.rensafen.mercari.util;

import android.os.Build;
import android.text.SpannableStringBuilder;

public class SpannableUtil {

    /**
     * 指定されたテキストをSpanを適用したうえで{@link SpannableStringBuilder}に追加する。<br/>
     * Android API 21以降では SpannableStringBuilder.append(CharSequence, Object, int) を利用する。
     *
     * @return 指定された{@link SpannableStringBuilder}
     */
    public static SpannableStringBuilder appendSpan(SpannableStringBuilder builder,
                                                    CharSequence text,
                                                    Object what,
                                                    int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return builder.append(text, what, flags);
        }

        // Before API 21 the same result is built by hand. The start offset is recorded before
        // appending so that the span covers exactly the new text: with a builder of length 5 and 3
        // new characters, the span covers 5–8.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), flags);
        return builder;
    }
}
