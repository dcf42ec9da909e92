package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.SuggestPriceView;
import com.rensafen.mercari.ui.dynamicgridview.ExhibitPhotoView;

/**
 * Base binding for the listing form. It holds every view of the form, nine included layout
 * bindings, and two Boolean variables whose setters the subclass implements.
 */
public abstract class ExhibitFormBinding extends ViewDataBinding {
  /**
   * These are boxed Booleans, so they stay null until a setter is called.
   */
  protected Boolean showSuggestPrice;
  protected Boolean showNegotiable;

  public final ImageView backButton;

  public final TextView titleText;

  public final TextView counterText;

  public final Button draftButton;

  public final ImageView deleteImage;

  public final TextInputEditText titleInput;

  public final TextInputLayout titleInputLayout;

  public final Button postButton;

  public final ImageView cameraImage;

  public final ExhibitPhotoView photoView;

  public final LinearLayout categoryContainer;

  public final TextView categoryText;

  public final LinearLayout brandContainer;

  public final TextView brandText;

  /**
   * Included layouts are held as bindings of their own, not as views. Each one is registered in
   * the constructor.
   */
  public final IncludedLayoutBinding shippingMethodBinding;

  public final IncludedLayoutBinding shippingFeeBinding;

  public final TextInputEditText priceInput;

  public final TextInputLayout priceInputLayout;

  public final IncludedLayoutBinding shippingDayBinding;

  public final IncludedLayoutBinding deliveryBinding;

  public final TextView priceHint;

  public final SwitchCompat negotiableSwitch;

  public final Button nextButton;

  public final TextView feeText;

  public final TextInputEditText descriptionInput;

  public final TextInputLayout descriptionInputLayout;

  public final View divider;

  public final FrameLayout progressContainer;

  public final TextView lengthText;

  public final Button previewButton;

  public final NestedScrollView scrollView;

  public final View spacer;

  public final TextView sizeText;

  public final TextView stateText;

  public final IncludedLayoutBinding sizeBinding;

  public final IncludedLayoutBinding colorBinding;

  public final IncludedLayoutBinding conditionBinding;

  public final RelativeLayout photoContainer;

  public final LinearLayout detailsContainer;

  public final IncludedLayoutBinding originBinding;

  public final IncludedLayoutBinding estimateBinding;

  public final TextView feeNoteText;

  public final TextView deliveryText;

  public final Button submitButton;

  public final SuggestPriceView suggestPriceView;

  public final TextView suggestText;

  public final View footerDivider;

  /**
   * This takes 49 views and bindings by position. A subclass must pass them in exactly this order,
   * which matches the order the fields are declared in.
   */
  protected ExhibitFormBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView backButton, TextView titleText, TextView counterText, Button draftButton, ImageView deleteImage, TextInputEditText titleInput, TextInputLayout titleInputLayout, Button postButton, ImageView cameraImage, ExhibitPhotoView photoView, LinearLayout categoryContainer, TextView categoryText, LinearLayout brandContainer, TextView brandText, IncludedLayoutBinding shippingMethodBinding, IncludedLayoutBinding shippingFeeBinding, TextInputEditText priceInput, TextInputLayout priceInputLayout, IncludedLayoutBinding shippingDayBinding, IncludedLayoutBinding deliveryBinding, TextView priceHint, SwitchCompat negotiableSwitch, Button nextButton, TextView feeText, TextInputEditText descriptionInput, TextInputLayout descriptionInputLayout, View divider, FrameLayout progressContainer, TextView lengthText, Button previewButton, NestedScrollView scrollView, View spacer, TextView sizeText, TextView stateText, IncludedLayoutBinding sizeBinding, IncludedLayoutBinding colorBinding, IncludedLayoutBinding conditionBinding, RelativeLayout photoContainer, LinearLayout detailsContainer, IncludedLayoutBinding originBinding, IncludedLayoutBinding estimateBinding, TextView feeNoteText, TextView deliveryText, Button submitButton, SuggestPriceView suggestPriceView, TextView suggestText, View footerDivider) {
    super(bindingComponent, root, localFieldCount);
    this.backButton = backButton;
    this.titleText = titleText;
    this.counterText = counterText;
    this.draftButton = draftButton;
    this.deleteImage = deleteImage;
    this.titleInput = titleInput;
    this.titleInputLayout = titleInputLayout;
    this.postButton = postButton;
    this.cameraImage = cameraImage;
    this.photoView = photoView;
    this.categoryContainer = categoryContainer;
    this.categoryText = categoryText;
    this.brandContainer = brandContainer;
    this.brandText = brandText;
    this.shippingMethodBinding = shippingMethodBinding;
    // Each included binding is registered through setContainedBinding right after it is stored, so
    // it is tracked as part of this binding.
    setContainedBinding(this.shippingMethodBinding);
    this.shippingFeeBinding = shippingFeeBinding;
    setContainedBinding(this.shippingFeeBinding);
    this.priceInput = priceInput;
    this.priceInputLayout = priceInputLayout;
    this.shippingDayBinding = shippingDayBinding;
    setContainedBinding(this.shippingDayBinding);
    this.deliveryBinding = deliveryBinding;
    setContainedBinding(this.deliveryBinding);
    this.priceHint = priceHint;
    this.negotiableSwitch = negotiableSwitch;
    this.nextButton = nextButton;
    this.feeText = feeText;
    this.descriptionInput = descriptionInput;
    this.descriptionInputLayout = descriptionInputLayout;
    this.divider = divider;
    this.progressContainer = progressContainer;
    this.lengthText = lengthText;
    this.previewButton = previewButton;
    this.scrollView = scrollView;
    this.spacer = spacer;
    this.sizeText = sizeText;
    this.stateText = stateText;
    this.sizeBinding = sizeBinding;
    setContainedBinding(this.sizeBinding);
    this.colorBinding = colorBinding;
    setContainedBinding(this.colorBinding);
    this.conditionBinding = conditionBinding;
    setContainedBinding(this.conditionBinding);
    this.photoContainer = photoContainer;
    this.detailsContainer = detailsContainer;
    this.originBinding = originBinding;
    setContainedBinding(this.originBinding);
    this.estimateBinding = estimateBinding;
    setContainedBinding(this.estimateBinding);
    this.feeNoteText = feeNoteText;
    this.deliveryText = deliveryText;
    this.submitButton = submitButton;
    this.suggestPriceView = suggestPriceView;
    this.suggestText = suggestText;
    this.footerDivider = footerDivider;
  }

  /**
   * The setters are abstract. The subclass stores the value and decides which dirty flag it sets.
   */
  public abstract void setShowSuggestPrice(Boolean showSuggestPrice);

  public abstract void setShowNegotiable(Boolean showNegotiable);
}
