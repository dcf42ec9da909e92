/*
 * A ClickableSpan that draws a hashtag in a base colour, switches to a highlight colour while
 * pressed, and on click passes the tag text without its "#" to a listener. The highlight colour is
 * the theme's colorControlHighlight drawn over the base colour.
 */
package com.rensafen.mercari.ui.hashtag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

/**
 *
 * A {@link ClickableSpan} that handles onClick callbacks and custom color logic.
 *
 *
 */
public class HashtagSpan extends ClickableSpan {
  private final int baseColor;
  private final int highlightColor;
  /**
   * Set by HashtagMovementMethod during a touch and read in updateDrawState.
   */
  private boolean pressed;
  private final HashtagClickListener listener;

  public HashtagSpan(Context context, int baseColor, HashtagClickListener listener) {
    this.baseColor = baseColor;
    this.highlightColor = getHighlightColor(context, baseColor);
    this.listener = listener;
  }

  @Override public void onClick(View v) {
    Spanned s = (Spanned) ((TextView)v).getText();
    int start = s.getSpanStart(this);
    int end = s.getSpanEnd(this);
    // start + 1 skips the "#", so "#shoes" is reported as "shoes".
    String hashtag = ((TextView)v).getText().subSequence(start + 1, end).toString();
    listener.onHashtagClicked(hashtag);
  }

  public void setPressed(boolean isPressed) { this.pressed = isPressed; }

  @Override public void updateDrawState(TextPaint ds) {
    ds.setColor(pressed ? highlightColor : baseColor);
    ds.bgColor = 0; // no background colors
  }

  private static int getHighlightColor(Context context, int defaultTint) {
    int rippleColor =
        resolveColor(context, R.attr.colorControlHighlight);
    // compositeColors draws rippleColor over the base colour, using the ripple colour's alpha.
    return android.support.v4.graphics.ColorUtils.compositeColors(rippleColor, defaultTint);
  }

  private static int resolveColor(Context context, int attrResId) {
    // Reads one attribute from the context's theme and gives 0 if it does not resolve. The finally
    // block recycles the TypedArray even if getColor throws.
    TypedArray a = context.obtainStyledAttributes(null, new int[] {attrResId});
    try {
      return a.getColor(0, 0);
    } finally {
      a.recycle();
    }
  }
}
