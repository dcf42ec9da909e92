/*
 * Popup layout that inflates a message text and an arrow image into itself and exposes only
 * setMessage. Each view draws its arrow once, as an 18 by 9 dp triangle bitmap in the normal
 * notification background colour.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.DisplayUtils;

import uk.mercariapp.mercari.R;

/**
 * Custom popup view
 */
public class CustomPopupView extends RelativeLayout {

  /**
   * Converted once when the class loads, using the display density at that time.
   */
  private static final int ARROW_WIDTH = DisplayUtils.dpToPx(18);
  private static final int ARROW_HEIGHT = DisplayUtils.dpToPx(9);

  TextView messageView;

  public CustomPopupView(Context context) {
    super(context);
    initView();
  }

  public CustomPopupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CustomPopupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    View parent = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_popup, this);
    int arrowColor = ContextCompat.getColor(getContext(), R.color.notification_normal_background);
    ((ImageView) parent.findViewById(R.id.popup_arrow)).setImageBitmap(BitmapUtils
        .createTriangleWithDirection(ARROW_WIDTH, ARROW_HEIGHT, arrowColor, 3));
    messageView = (TextView) parent.findViewById(R.id.popup_message);
  }

  public void setMessage(String message) {
    // Only the text changes; the arrow stays as drawn in initView.
    messageView.setText(message);
  }
}
