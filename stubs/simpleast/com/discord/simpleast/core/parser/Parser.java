// Stand-in for SimpleAST (com.discord.simpleast.core.parser.Parser), which no registry here serves.
// Turns text into nodes: at each position the first rule (in the order added) matching there
// makes a node and consumes its match; a non-terminal node's inner text is parsed the same way
// into its children.
package com.discord.simpleast.core.parser;

import android.util.Log;

import com.discord.simpleast.core.node.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;

public class Parser<R, T extends Node<R>> {
    private final boolean enableDebugging;
    private final List<Rule<R, ? extends T>> rules = new ArrayList<>();

    public Parser(boolean enableDebugging) {
        this.enableDebugging = enableDebugging;
    }

    public Parser<R, T> addRule(Rule<R, ? extends T> rule) {
        rules.add(rule);
        return this;
    }

    public Parser<R, T> addRules(Collection<? extends Rule<R, ? extends T>> newRules) {
        rules.addAll(newRules);
        return this;
    }

    public List<T> parse(CharSequence source) {
        return parse(source, false);
    }

    public List<T> parse(CharSequence source, boolean isNested) {
        List<T> nodes = new ArrayList<>();
        if (source == null) {
            return nodes;
        }
        int position = 0;
        String lastCapture = null;
        while (position < source.length()) {
            CharSequence remaining = source.subSequence(position, source.length());
            int consumed = 0;
            for (Rule<R, ? extends T> rule : rules) {
                Matcher matcher = rule.match(remaining, lastCapture);
                if (matcher == null || matcher.end() == 0) {
                    continue;
                }
                ParseSpec<R, ? extends T> spec = rule.parse(matcher, this, isNested);
                // The rule's matcher is reused by the nested parse below, so its match is read first.
                String captured = matcher.group();
                consumed = matcher.end();
                T node = spec.root;
                if (node != null) {
                    if (!spec.isTerminal) {
                        for (T child : parse(remaining.subSequence(spec.startIndex, spec.endIndex), true)) {
                            node.addChild(child);
                        }
                    }
                    nodes.add(node);
                }
                if (enableDebugging) {
                    Log.d("Parser", rule.getClass().getSimpleName() + " matched '" + captured + "'");
                }
                lastCapture = captured;
                break;
            }
            if (consumed == 0) {
                throw new IllegalStateException("No rule matches the text: \"" + remaining + "\"");
            }
            position += consumed;
        }
        return nodes;
    }
}
