// Stand-in for SimpleAST (com.discord.simpleast.core.node.Node), which no registry here serves.
// A node of the parsed tree; it renders itself (by default, its children) into a builder.
package com.discord.simpleast.core.node;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class Node<R> {
    private final List<Node<R>> children = new ArrayList<>();

    public void addChild(Node<R> child) {
        children.add(child);
    }

    public void render(SpannableStringBuilder builder, R renderContext) {
        for (Node<R> child : children) {
            child.render(builder, renderContext);
        }
    }
}
