// Stand-in for SimpleAST (com.discord.simpleast.core.parser.Rule), which no registry here serves.
// A pattern anchored at the start of the remaining text, and how to turn its match into a node.
package com.discord.simpleast.core.parser;

import com.discord.simpleast.core.node.Node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Rule<R, T extends Node<R>> {
    private final Matcher matcher;

    public Rule(Pattern pattern) {
        this.matcher = pattern.matcher("");
    }

    /** The matcher when the pattern matches at the start of inspectionSource, else null. */
    public Matcher match(CharSequence inspectionSource, String lastCapture) {
        matcher.reset(inspectionSource);
        return matcher.lookingAt() ? matcher : null;
    }

    public abstract ParseSpec<R, T> parse(Matcher matcher, Parser<R, ? super T> parser, boolean isNested);
}
