// Stand-in for SimpleAST (com.discord.simpleast.core.simple.SimpleRenderer), which no registry
// here serves. Parses text and renders the nodes, with their spans, into a builder.
package com.discord.simpleast.core.simple;

import android.text.SpannableStringBuilder;

import com.discord.simpleast.core.node.Node;
import com.discord.simpleast.core.parser.Parser;

import java.util.Collection;

public class SimpleRenderer {

    public static <R> SpannableStringBuilder render(CharSequence source, Parser<R, Node<R>> parser, R renderContext) {
        return render(new SpannableStringBuilder(), parser.parse(source), renderContext);
    }

    public static <R> SpannableStringBuilder render(SpannableStringBuilder builder, Collection<? extends Node<R>> ast,
                                                    R renderContext) {
        for (Node<R> node : ast) {
            node.render(builder, renderContext);
        }
        return builder;
    }
}
