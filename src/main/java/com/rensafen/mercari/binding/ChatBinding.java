package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.rensafen.mercari.ui.CachedImageView;

/**
 * The views of the chat screen (activity_chat), under the names ChatActivity reads them by. The
 * constructor takes them in ItemDetailBindingImpl's order.
 */
public abstract class ChatBinding extends ViewDataBinding {
  public final ImageView sendButton;
  public final LinearLayout chatArea;
  public final RecyclerView chatList;
  public final SwipeRefreshLayout swipeRefresh;
  public final ImageView blockedIcon;
  public final TextView blockedMessage;
  public final RelativeLayout blockedContainer;
  public final CachedImageView itemImage;
  public final LinearLayout itemHeader;
  public final TextView itemName;
  public final TextView itemPrice;
  public final LinearLayout messageForm;
  public final EmojiAppCompatEditText messageInput;
  public final Button offerActionButton;
  public final LinearLayout offerActionContainer;
  public final TextView offerInfo;
  public final RelativeLayout quickAnswerContainer;
  public final RecyclerView quickAnswerList;
  public final TextView statusBanner;
  public final Toolbar toolbar;

  protected ChatBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView sendButton, LinearLayout chatArea, RecyclerView chatList, SwipeRefreshLayout swipeRefresh,
      ImageView blockedIcon, TextView blockedMessage, RelativeLayout blockedContainer,
      CachedImageView itemImage, LinearLayout itemHeader, TextView itemName, TextView itemPrice,
      LinearLayout messageForm, EmojiAppCompatEditText messageInput, Button offerActionButton,
      LinearLayout offerActionContainer, TextView offerInfo, RelativeLayout quickAnswerContainer,
      RecyclerView quickAnswerList, TextView statusBanner, Toolbar toolbar) {
    super(bindingComponent, root, localFieldCount);
    this.sendButton = sendButton;
    this.chatArea = chatArea;
    this.chatList = chatList;
    this.swipeRefresh = swipeRefresh;
    this.blockedIcon = blockedIcon;
    this.blockedMessage = blockedMessage;
    this.blockedContainer = blockedContainer;
    this.itemImage = itemImage;
    this.itemHeader = itemHeader;
    this.itemName = itemName;
    this.itemPrice = itemPrice;
    this.messageForm = messageForm;
    this.messageInput = messageInput;
    this.offerActionButton = offerActionButton;
    this.offerActionContainer = offerActionContainer;
    this.offerInfo = offerInfo;
    this.quickAnswerContainer = quickAnswerContainer;
    this.quickAnswerList = quickAnswerList;
    this.statusBanner = statusBanner;
    this.toolbar = toolbar;
  }
}
