/*
 * Converts text between hiragana, full-width katakana and half-width katakana, one character at a
 * time. toHiragana and toKatakana classify each character with single-character Unicode range
 * checks and dispatch to the shifting or normalizing helpers. Full-width conversion moves code
 * points by a fixed offset between the two blocks. Half-width kana go through NFKC, which turns
 * them into full-width katakana. Characters outside the handled ranges are copied unchanged.
 */
package com.rensafen.mercari.util;

import java.text.Normalizer;

/**
 * ひらがなとカタカナとの相互変換を行うユーティリティクラスです。<br>
 * 半角カタカナに対しては、全角ひらがなおよび全角カタカナに変換が可能です。
 *
 */
public class KanaConverter {
    /**
     * ひらがな文字列に変換する
     *
     * @param text 変換元文字列
     * @return カタカナが含まれる場合はひらがなに変換した文字列。カタカナ、半角カタカナ以外は元の値を返す。
     */
    public static String toHiragana(final String text) {

        final StringBuffer strBuf = new StringBuffer();
        final int textLen = text.length();

        // Each char is converted alone, except that a half-width voicing mark is merged into the
        // kana before it.
        for (int i = 0; i < textLen; i++) {
            final String str = String.valueOf(text.charAt(i));
            // The katakana range also covers marks such as the long-vowel sign, which
            // katakanaToHiragana leaves unchanged because they fall outside its branches.
            if (isKatakana(str)) {
                // 全角カタカナ→ひらがな変換
                strBuf.append(katakanaToHiragana(str));
            } else if (isHalfWidthKana(str)) {
                // 半角カタカナ→ひらがな変換
                String kana = str;
                // 0xFF9E and 0xFF9F are the half-width voicing marks; half-width ka followed by
                // 0xFF9E is normalized as a pair into full-width ga and then shifted to hiragana
                // ga.
                if (i + 1 < textLen && (text.charAt(i + 1) == 0xFF9E || text.charAt(i + 1) == 0xFF9F)) {
                    // The pre-increment consumes the mark so the loop does not convert it again on
                    // its own.
                    kana += text.charAt(++i);
                }
                strBuf.append(halfWidthToHiragana(kana));
            } else {
                // それ以外の文字はそのまま
                strBuf.append(str);
            }
        }

        return strBuf.toString();
    }

    public static String toKatakana(final String text) {

        final int textLen = text.length();
        final StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < textLen; i++) {
            final String str = String.valueOf(text.charAt(i));
            // isHiragana accepts the whole block, but hiraganaToKatakana shifts only 0x3041 to
            // 0x3093, so the other characters in the block pass through unchanged.
            if (isHiragana(str)) {
                // 全角ひらがな→カタカナ
                strBuf.append(hiraganaToKatakana(str));
            } else if (isHalfWidthKana(str)) {
                // 半角カタカナ→全角カタカナ
                String kana = str;
                if (i + 1 < textLen && (text.charAt(i + 1) == 0xFF9E || text.charAt(i + 1) == 0xFF9F)) {
                    kana += text.charAt(++i);
                }
                // NFKC alone yields full-width katakana, e.g. half-width a becomes full-width a.
                strBuf.append(normalizeNfkc(kana));
            } else {
                strBuf.append(str);
            }
        }

        return strBuf.toString();
    }

    public static boolean isHiragana (final String str) {
        // matches needs the whole string to be one character in the range, so any longer string
        // gives false.
        return (str.matches("[\\u3040-\\u309F]"));
    }

    public static boolean isKatakana (final String str) {
        return (str.matches("[\\u30A0-\\u30FF]"));
    }

    public static boolean isHalfWidthKana (final String str) {
        return (str.matches("[\\uFF65-\\uFF9F]"));
    }

    /**
     * ひらがなをカタカナに変換
     *
     * @param text 変換元文字列
     * @return 変換後文字列
     */
    public static String hiraganaToKatakana(String text) {

        final StringBuffer strBuf = new StringBuffer(text);
        final int textLen = strBuf.length();

        for (int i = 0; i < textLen; i++) {

            int ch = strBuf.charAt(i);

            // The offset maps each hiragana to its katakana, e.g. 0x3042 plus 0x60 gives 0x30A2.
            if(0x3041 <= ch && ch <= 0x3093) {
                // 対応するカタカナへのオフセットだけずらす
                ch += 0x0060;
                strBuf.setCharAt(i, (char)ch);
            }
        }

        return strBuf.toString();
    }

    /**
     * カタカナをひらがなに変換。<br>
     * 「ヵ」「ヶ」は「か」「け」に、「ヴ」は「う」と濁点に変換する。
     *
     * @param text 変換元文字列
     * @return カタカナはひらがなに変換された文字列
     */
    public static String katakanaToHiragana(String text) {

        final StringBuffer str = new StringBuffer(text);
        char   ch;
        
        // The length is re-read on every pass because the 0x30F4 branch inserts a character and
        // grows the buffer.
        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            // カタカナは対応するひらがなへのオフセットだけずらす
            if (0x30A1 <= ch && ch <= 0x30F3) { // 0x30f4は「ヴ」
                // E.g. 0x30A2 minus 0x60 gives 0x3042; the range stops at 0x30F3 because the next
                // code points need the special cases below.
                ch -= 0x0060;
                str.setCharAt(i, ch);
            } else if (ch == 0x30F5) {
                // 「ヵ」→「か」
                str.setCharAt(i, (char) 0x304B);
            } else if (ch == 0x30F6) {
                // 「ヶ」→「け」
                str.setCharAt(i, (char) 0x3051);
            }
            
            // ヴ→ゔ変換
            // 「う 0x3046」+「濁点 0x309B」
            else if (ch == 0x30F4) {
                str.setCharAt(i, (char) 0x3046);    // 「う」
                // The pre-increment skips over the inserted mark, and the result is two characters
                // rather than one composed character.
                str.insert(++i, (char) 0x309B);     // 濁点
            }
        }

        return str.toString();
    }

    /**
     * 半角カタカナをひらがなに変換します。<br>
     *
     * @param text 変換元文字列
     * @return 変換後文字列
     */
    public static String halfWidthToHiragana(String text){
        // NFKC first turns half-width kana into full-width katakana, which then has a fixed offset
        // to hiragana.
        return katakanaToHiragana(normalizeNfkc(text));
    }

    /**
     * 半角文字を全角文字に変換します。<br>
     *
     * @param text 変換元文字列
     * @return 変換後文字列
     */
    public static String normalizeNfkc(String text) {
        // NFKC also folds other compatibility characters, e.g. a full-width Latin A becomes A.
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }

}
