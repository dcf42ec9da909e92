/*
 * Declares the item detail screen's view references and three bound variables (name, status and
 * item), whose setters a subclass implements. The constructor stores each view, links the two
 * included sections as contained bindings and looks up the reload view by id itself. The static
 * inflate methods build an instance from the fragment_item_detail_v2_b layout, using the default
 * binding component unless one is passed in.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.rensafen.mercari.feature.relateditem.RelatedItemView;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public abstract class ItemDetailBinding extends ViewDataBinding {
  public final TextView headerText;

  /**
   * Bound variable, set only through setName.
   */
  protected String name;

  public final ContentRowBaseBinding infoSection;

  public final ItemActionBinding actionSection;

  /**
   * Bound variable, set only through setStatus.
   */
  protected ItemDetail.ItemDetailMarker status;

  public final Button actionButton;

  public final RoundedImageView photoView;

  /**
   * Bound variable, set only through setItem.
   */
  protected com.rensafen.mercari.models.ItemDetail item;

  public final TextSwitcher priceSwitcher;

  public final ImageView shareButton;

  public final TextView conditionText;

  public final TextView brandText;

  public final TextView sizeText;

  public final LinearLayout tagLayout;

  public final TextView shippingText;

  public final RelatedItemView relatedItems;

  public final TextView likesText;

  public final LinearLayout sellerLayout;

  public final TextView sellerText;

  public final ConstraintLayout rootLayout;

  /** Reloads the item; looked up by id, as it is bound to no expression. */
  public final View refreshView;

  protected ItemDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      TextView headerText, ContentRowBaseBinding infoSection, ItemActionBinding actionSection,
      Button actionButton, RoundedImageView photoView, TextSwitcher priceSwitcher,
      ImageView shareButton, TextView conditionText, TextView brandText, TextView sizeText,
      LinearLayout tagLayout, TextView shippingText, RelatedItemView relatedItems,
      TextView likesText, LinearLayout sellerLayout, TextView sellerText,
      ConstraintLayout rootLayout) {
    super(bindingComponent, root, localFieldCount);
    this.headerText = headerText;
    this.infoSection = infoSection;
    // Links the included section's binding to this one as its containing binding. The same is done
    // for actionSection below.
    setContainedBinding(this.infoSection);
    this.actionSection = actionSection;
    setContainedBinding(this.actionSection);
    this.actionButton = actionButton;
    this.photoView = photoView;
    this.priceSwitcher = priceSwitcher;
    this.shareButton = shareButton;
    this.conditionText = conditionText;
    this.brandText = brandText;
    this.sizeText = sizeText;
    this.tagLayout = tagLayout;
    this.shippingText = shippingText;
    this.relatedItems = relatedItems;
    this.likesText = likesText;
    this.sellerLayout = sellerLayout;
    this.sellerText = sellerText;
    this.rootLayout = rootLayout;
    // findViewById returns null when the layout has no refresh_view, so callers may find this
    // field null.
    this.refreshView = root.findViewById(R.id.refresh_view);
  }

  public abstract void setStatus(ItemDetail.ItemDetailMarker status);

  public abstract void setItem(ItemDetail item);

  public static ItemDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the component registered through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemDetailBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
    // The cast holds only if the layout's binding is this type or a subclass of it. Otherwise it
    // throws ClassCastException here.
    return (ItemDetailBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_item_detail_v2_b, root, attachToRoot, bindingComponent);
  }

  /**
   * Implementations store the name for use when the views are bound.
   */
  public abstract void setName(String name);
}
