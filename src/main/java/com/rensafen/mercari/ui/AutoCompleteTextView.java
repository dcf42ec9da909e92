/*
 * An AppCompat autocomplete text field that sets fixed padding in every constructor and ignores a
 * NullPointerException raised while its drop-down is dismissed.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.rensafen.mercari.util.DisplayUtils;

public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {
  public AutoCompleteTextView(Context context) {
    super(context);
    applyPadding();
  }

  public AutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyPadding();
  }

  public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyPadding();
  }

  public void applyPadding() {
    // Sets 8dp left, 16dp top and bottom, and 24dp right, converted to pixels. It runs after the
    // super constructor, so it replaces any padding from XML.
    Rect padding = DisplayUtils.dpToPxRect(8, 16, 24, 16);
    setPadding(padding.left, padding.top, padding.right, padding.bottom);
  }

  @Override
  public void dismissDropDown() {
    try {
      super.dismissDropDown();
    } catch (NullPointerException e) {
      // a NullPointerException from the framework is ignored here
    }
  }
}
