/*
 * Footer for an item screen that shows the price, an optional shipping note and one action button
 * whose look depends on the item's status for the current user. bindItem fills all three from an
 * ItemDetail. Each enabled button binding stores a status id as the button's tag, and a click
 * posts that id as an IntValueEvent on the default EventBus. A cancel status posts its event at
 * bind time instead of restyling the button. Every constructor calls initViews once to look up the
 * child views.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.events.IntValueEvent;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.StatusFromUser;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

/**
 * Footer view of an item.
 *
 * Price
 *
 * BuyButton
 * or TradingButton
 */
public class ActionFooterView extends LinearLayout implements View.OnClickListener {
  private TextView priceView;
  private LinearLayout actionButton;
  private TextView buttonText;
  private TextView payerView;

  private TextView notificationView;

  private PriceFormatter priceFormatter = PriceFormatter.create();

  /**
   * Kept from the constructor and used by initViews to inflate the layout.
   */
  Context context;

  public ActionFooterView(Context context) {
    super(context);
    this.context = context;
    initViews();
  }

  public ActionFooterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public ActionFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initViews();
  }

  private void initViews() {
    // Inflates into this view itself, so the children found below belong to this footer.
    View root = LayoutInflater.from(context).inflate(R.layout.view_action_footer, this);
    priceView = (TextView) root.findViewById(R.id.price);
    actionButton = (LinearLayout) root.findViewById(R.id.button);
    // The footer handles the click itself; onClick reads the tag set by the bind methods.
    actionButton.setOnClickListener(this);
    buttonText = (TextView) root.findViewById(R.id.button_text);
    payerView = (TextView) root.findViewById(R.id.payer);

    notificationView = (TextView) root.findViewById(R.id.notification_message);
  }

  /**
   * Once shown, no method here hides the notification again.
   */
  public void setMessage(String message) {
    notificationView.setVisibility(View.VISIBLE);
    notificationView.setText(message);
  }

  public void bindItem(ItemDetail itemDetail) {
    priceView.setText(priceFormatter.formatAmount(itemDetail.price));
    priceView.setVisibility(View.VISIBLE);

    // The added fee is shown only when the buyer pays and a shipping class is set; for example,
    // payer "buyer" with class 0 falls through to the free-shipping name.
    if ("buyer".equals(itemDetail.payer) && itemDetail.shippingClassId != 0) {
      payerView.setText(
          "(+" + priceFormatter.formatAmount(itemDetail.shippingFee) + " SHIPPING)"
      );
      payerView.setVisibility(View.VISIBLE);
    } else {
      setShippingFeePayer(itemDetail.freeShippingName);
    }

    // Made visible before the switch so a button hidden by an earlier unknown status comes back;
    // the unknown case hides it again.
    actionButton.setVisibility(View.VISIBLE);
    switch (itemDetail.getItemStatusForUser()) {
      case TYPE_BUY:
        bindBuyButton();
        break;
      case TYPE_TRADING:
        bindTradingButton();
        break;
      case TYPE_EDIT:
        bindEditButton();
        break;
      // Cancel does not restyle the button, which keeps whatever the previous binding left, and
      // the event is posted again on each bind.
      case TYPE_CANCEL:
        postCancelEvent();
        break;
      case TYPE_SOLDOUT:
        bindSoldOutButton();
        break;
      // Hidden and disabled, so it takes no clicks.
      case TYPE_UNKNOWN:
        actionButton.setVisibility(View.GONE);
        actionButton.setEnabled(false);
        break;
      default:
        break;
    }
  }

  /**
   * A blank name hides the note; otherwise it is shown in brackets, so "Free" becomes "(Free)".
   */
  private void setShippingFeePayer(String payer) {
    if (Strings.isBlank(payer)) {
      payerView.setVisibility(View.GONE);
    } else {
      payerView.setText("(" + payer + ")");
      payerView.setVisibility(View.VISIBLE);
    }
  }

  private void bindBuyButton() {
    actionButton.setBackgroundResource(R.drawable.selector_button_red);
    buttonText.setText(R.string.to_purchase);
    // Clears any compound drawables; only the buy button also sets 5dp of drawable padding.
    buttonText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    buttonText.setCompoundDrawablePadding(DisplayUtils.toPx(5.0F));
    buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.fotter_text_size));

    // 13dp of top and bottom padding converted to pixels, with no side padding; the edit and
    // trading buttons use the same values.
    Rect r = DisplayUtils.dpToPxRect(0, 13,0, 13);
    actionButton.setPadding(r.left, r.top, r.right, r.bottom);

    // The tag is the status id that onClick posts, so every enabled binding sets one.
    actionButton.setTag(StatusFromUser.TYPE_BUY.getId());
    actionButton.setEnabled(true);
  }

  private void bindEditButton() {
    actionButton.setBackgroundResource(R.drawable.selector_button_red);
    buttonText.setText(R.string.to_item_edit);
    buttonText.setCompoundDrawables(null, null, null, null);
    buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.fotter_text_size));

    Rect r = DisplayUtils.dpToPxRect(0, 13,0, 13);
    actionButton.setPadding(r.left, r.top, r.right, r.bottom);

    actionButton.setTag(StatusFromUser.TYPE_EDIT.getId());
    actionButton.setEnabled(true);
  }

  private void bindTradingButton() {
    actionButton.setBackgroundResource(R.drawable.selector_button_red);
    buttonText.setText(R.string.to_trading);
    buttonText.setCompoundDrawables(null, null, null, null);
    buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.fotter_text_size));

    Rect r = DisplayUtils.dpToPxRect(0, 13,0, 13);
    actionButton.setPadding(r.left, r.top, r.right, r.bottom);

    actionButton.setTag(StatusFromUser.TYPE_TRADING.getId());
    actionButton.setEnabled(true);
  }

  /**
   * Replaces the layout params with RelativeLayout params aligned to the parent's right, which
   * only take effect under a RelativeLayout parent. The other binders change background and
   * padding but not layout params, so these stay after a later rebind.
   */
  private void bindSoldOutButton() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
    actionButton.setLayoutParams(params);
    actionButton.setGravity(Gravity.CENTER_VERTICAL);

    buttonText.setText(R.string.message_sold);
    // Disabled and given no new tag, so a sold-out button never reaches onClick.
    actionButton.setEnabled(false);
    buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.text_size_20sp));
    Rect rect = DisplayUtils.dpToPxRect(0, 4, 15, 4);
    actionButton.setPadding(rect.left, rect.top, rect.right, rect.bottom);
  }

  /**
   * Posts the cancel id directly, as the same event type that a button click posts.
   */
  private void postCancelEvent() {
    EventBus.getDefault().post(new IntValueEvent(StatusFromUser.TYPE_CANCEL.getId()));
  }

  @Override
  public void onClick(View v) {
    // Relies on the Integer tag set by the bind method; only the enabled bindings set one.
    int action = (Integer) v.getTag();
    EventBus.getDefault().post(new IntValueEvent(action));
  }
}
