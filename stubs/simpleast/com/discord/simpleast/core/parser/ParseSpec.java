// Stand-in for SimpleAST (com.discord.simpleast.core.parser.ParseSpec), which no registry here
// serves. What a rule made of its match: a node, and for a non-terminal node the part of the
// match (startIndex until endIndex) to parse into its children.
package com.discord.simpleast.core.parser;

import com.discord.simpleast.core.node.Node;

public class ParseSpec<R, T extends Node<R>> {
    public final T root;
    public final boolean isTerminal;
    public final int startIndex;
    public final int endIndex;

    private ParseSpec(T root, boolean isTerminal, int startIndex, int endIndex) {
        this.root = root;
        this.isTerminal = isTerminal;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public static <R, T extends Node<R>> ParseSpec<R, T> createNonterminal(T node, int startIndex, int endIndex) {
        return new ParseSpec<>(node, false, startIndex, endIndex);
    }

    public static <R, T extends Node<R>> ParseSpec<R, T> createTerminal(T node) {
        return new ParseSpec<>(node, true, 0, 0);
    }
}
