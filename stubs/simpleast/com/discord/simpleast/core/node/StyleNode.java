// Stand-in for SimpleAST (com.discord.simpleast.core.node.StyleNode), which no registry here
// serves. Renders its children and spans them with its styles (bold, italics...).
package com.discord.simpleast.core.node;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

public class StyleNode<R> extends Node<R> {
    private final List<CharacterStyle> styles;

    public StyleNode(List<CharacterStyle> styles) {
        this.styles = styles;
    }

    @Override
    public void render(SpannableStringBuilder builder, R renderContext) {
        int start = builder.length();
        super.render(builder, renderContext);
        for (CharacterStyle style : styles) {
            builder.setSpan(style, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
