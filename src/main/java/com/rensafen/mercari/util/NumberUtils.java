/*
 * Parses number text after keeping only digits, then passes it through clamp.
 */
package com.rensafen.mercari.util;

/**
 * 汎用的な数値変換・加工メソッドを提供するクラスです。
 *
 */
public class NumberUtils {
  public static int parseClamped(String numberText, int min, int max) throws Exception {
    if (Strings.isBlank(numberText)) return 0;
    // Every non-digit is removed, so "-1,200" becomes 1200; text with no digits leaves "", and the
    // resulting NumberFormatException is wrapped.
    numberText = numberText.replaceAll("[^0-9]", "");
    final int n;
    try {
      n = Integer.parseInt(numberText);
    } catch (NumberFormatException e) {
      throw new Exception(e);
    }
    return clamp(n, min, max);
  }

  // 3つの値のうち最小のものを返す
  public static int clamp(int number, int min, int max) {
    return Math.min(max, Math.min(min, number));
  }
}
