// Stand-in for SimpleAST (com.discord.simpleast.core.simple.SimpleMarkdownRules), which no
// registry here serves. Rules for a small markdown: \-escapes, newlines, **bold**, __underline__,
// *italics* or _italics_, ~~strikethrough~~, and plain text, which stops at each character that
// could start another rule.
package com.discord.simpleast.core.simple;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.discord.simpleast.core.node.Node;
import com.discord.simpleast.core.node.StyleNode;
import com.discord.simpleast.core.node.TextNode;
import com.discord.simpleast.core.parser.ParseSpec;
import com.discord.simpleast.core.parser.Parser;
import com.discord.simpleast.core.parser.Rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleMarkdownRules {
    private static final Pattern PATTERN_ESCAPE = Pattern.compile("^\\\\([^0-9A-Za-z\\s])");
    private static final Pattern PATTERN_NEWLINE = Pattern.compile("^\\n");
    private static final Pattern PATTERN_BOLD = Pattern.compile("^\\*\\*([\\s\\S]+?)\\*\\*(?!\\*)");
    private static final Pattern PATTERN_UNDERLINE = Pattern.compile("^__([\\s\\S]+?)__(?!_)");
    private static final Pattern PATTERN_ITALICS =
            Pattern.compile("^\\*(?=\\S)([\\s\\S]*?\\S)\\*(?!\\*)|^_(?=\\S)([\\s\\S]*?\\S)_(?!_)");
    private static final Pattern PATTERN_STRIKETHRU = Pattern.compile("^~~(?=\\S)([\\s\\S]*?\\S)~~");
    private static final Pattern PATTERN_TEXT = Pattern.compile("^[\\s\\S][0-9A-Za-z \\t\\u00c0-\\uffff]*");

    private interface Styles {
        CharacterStyle create();
    }

    private static <R> Rule<R, Node<R>> textRule(Pattern pattern, final int group) {
        return new Rule<R, Node<R>>(pattern) {
            @Override
            public ParseSpec<R, Node<R>> parse(Matcher matcher, Parser<R, ? super Node<R>> parser, boolean isNested) {
                return ParseSpec.createTerminal(new TextNode<R>(matcher.group(group)));
            }
        };
    }

    private static <R> Rule<R, Node<R>> styleRule(Pattern pattern, final Styles styles) {
        return new Rule<R, Node<R>>(pattern) {
            @Override
            public ParseSpec<R, Node<R>> parse(Matcher matcher, Parser<R, ? super Node<R>> parser, boolean isNested) {
                int group = matcher.group(1) != null ? 1 : 2;
                Node<R> node = new StyleNode<R>(Collections.singletonList(styles.create()));
                return ParseSpec.createNonterminal(node, matcher.start(group), matcher.end(group));
            }
        };
    }

    public static <R> List<Rule<R, Node<R>>> createSimpleMarkdownRules() {
        return createSimpleMarkdownRules(true);
    }

    public static <R> List<Rule<R, Node<R>>> createSimpleMarkdownRules(boolean includeTextRule) {
        List<Rule<R, Node<R>>> rules = new ArrayList<>();
        rules.add(SimpleMarkdownRules.<R>textRule(PATTERN_ESCAPE, 1));
        rules.add(SimpleMarkdownRules.<R>textRule(PATTERN_NEWLINE, 0));
        rules.add(SimpleMarkdownRules.<R>styleRule(PATTERN_BOLD, () -> new StyleSpan(Typeface.BOLD)));
        rules.add(SimpleMarkdownRules.<R>styleRule(PATTERN_UNDERLINE, UnderlineSpan::new));
        rules.add(SimpleMarkdownRules.<R>styleRule(PATTERN_ITALICS, () -> new StyleSpan(Typeface.ITALIC)));
        rules.add(SimpleMarkdownRules.<R>styleRule(PATTERN_STRIKETHRU, StrikethroughSpan::new));
        if (includeTextRule) {
            rules.add(SimpleMarkdownRules.<R>textRule(PATTERN_TEXT, 0));
        }
        return rules;
    }
}
