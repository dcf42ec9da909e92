// Stand-in for SimpleAST (com.discord.simpleast.core.node.TextNode), which no registry here serves.
// Plain text.
package com.discord.simpleast.core.node;

import android.text.SpannableStringBuilder;

public class TextNode<R> extends Node<R> {
    private final String content;

    public TextNode(String content) {
        this.content = content;
    }

    @Override
    public void render(SpannableStringBuilder builder, R renderContext) {
        builder.append(content);
    }
}
