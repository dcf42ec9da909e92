/*
 * Turns touches on a TextView into presses and clicks on HashtagSpans. A down event finds the span
 * under the finger, marks it pressed and selects its text. A move off that span cancels the press.
 * Any other action completes a click through LinkMovementMethod if the press is still held, then
 * clears it. One lazily created instance is shared, so pressedSpan is common to every TextView
 * that uses it.
 */
package com.rensafen.mercari.ui.hashtag;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Custom movement method for recognizing touches on Hashtags.
 * Shared through a single instance.
 *
 */
public class HashtagMovementMethod extends LinkMovementMethod {
  private HashtagSpan pressedSpan;
  private final RectF touchBounds = new RectF();

  // singleton holder
  private static class Holder {
    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    public static final HashtagMovementMethod INSTANCE = new HashtagMovementMethod();
  }

  public static HashtagMovementMethod getInstance() {
    return Holder.INSTANCE;
  }

  @Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    // The action is not masked, so pointer actions fall into the default branch.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressedSpan = findHashtagSpan(widget, buffer, event);
        if (pressedSpan != null) {
          pressedSpan.setPressed(true);
          Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan),
              buffer.getSpanEnd(pressedSpan));
        }
        break;
      case MotionEvent.ACTION_MOVE:
        HashtagSpan newPressedSpan = findHashtagSpan(widget, buffer, event);
        if (pressedSpan != null && newPressedSpan != pressedSpan) {
          pressedSpan.setPressed(false);
          pressedSpan = null;
          Selection.removeSelection(buffer);
        }
        break;
      default:
        if (pressedSpan != null) {
          pressedSpan.setPressed(false);
          // On an up event LinkMovementMethod clicks the ClickableSpan at the touch point, which
          // calls HashtagSpan.onClick.
          super.onTouchEvent(widget, buffer, event);
        }
        pressedSpan = null;
        Selection.removeSelection(buffer);
    }
    return true;
  }

  private HashtagSpan findHashtagSpan(TextView widget, Spannable buffer, MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();

    // Converts view coordinates to layout coordinates by removing padding and adding scroll.
    // Example: x 120 with left padding 16 and no scroll gives 104.
    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();

    x += widget.getScrollX();
    y += widget.getScrollY();

    Layout layout = widget.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);

    // The point must lie within the line's drawn text, or a tap past the end of a short line would
    // map to its last character.
    touchBounds.left = layout.getLineLeft(line);
    touchBounds.top = layout.getLineTop(line);
    touchBounds.right = layout.getLineRight(line);
    touchBounds.bottom = layout.getLineBottom(line);
    if (touchBounds.contains(x, y)) {
      HashtagSpan[] link = buffer.getSpans(off, off, HashtagSpan.class);
      return link.length > 0 ? link[0] : null;
    }
    return null;
  }
}
