/*
 * A clickable URL span drawn in the text paint's link color but, unlike plain URLSpan, without an
 * underline.
 */
package com.rensafen.mercari.ui.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NonUnderlineURLSpan extends URLSpan {

    public NonUnderlineURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
