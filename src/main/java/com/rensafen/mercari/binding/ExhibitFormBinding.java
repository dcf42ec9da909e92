/*
 * Declares the view references for the listing form. These cover the title, description and price
 * inputs with their layouts, fee and profit texts, the shipping section, the action buttons, a
 * photo view and a price suggestion view. It also holds nine nested bindings for included rows:
 * brand, category, size, condition, and five shipping options. Subclasses pass every view through
 * the single constructor and implement setIsDraft and setIsEdit for the two Boolean variables kept
 * in the protected fields. The base class only stores references and registers the nested
 * bindings. It writes no values into any view.
 */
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

public abstract class ExhibitFormBinding extends ViewDataBinding {
  /**
   * Both fields are boxed Booleans, so null stays distinct from false. A subclass that reads them
   * has to handle null.
   */
  protected Boolean isDraft;
  protected Boolean isEdit;

  public final ImageView aboutSell;

  public final TextView salesFeeText;

  public final TextView profitText;

  public final Button deleteButton;

  public final ImageView deliveryGuide;

  public final TextInputEditText descriptionInput;

  public final TextInputLayout descriptionInputLayout;

  public final Button exhibitButton;

  public final ImageView feeHelpButton;

  public final ExhibitPhotoView photoView;

  public final LinearLayout salesFeeContainer;

  public final TextView feeExtraMessageText;

  public final LinearLayout feeMessageContainer;

  public final TextView feeMessageText;

  /**
   * Each IncludedLayoutBinding is a separate binding for an included row. The constructor
   * registers it as contained, so the row binding is tied to this one instead of standing alone.
   */
  public final IncludedLayoutBinding brandBinding;

  public final IncludedLayoutBinding categoryBinding;

  public final TextInputEditText titleInput;

  public final TextInputLayout titleInputLayout;

  public final IncludedLayoutBinding sizeBinding;

  public final IncludedLayoutBinding conditionBinding;

  public final TextView offerGuide;

  public final SwitchCompat offerableSwitch;

  public final Button postageInfoButton;

  public final TextView priceHeader;

  public final TextInputEditText priceInput;

  public final TextInputLayout priceInputLayout;

  /**
   * The tooltip, the shipping layout and the toolbar are typed only as View, so callers cannot
   * reach anything beyond the View methods without a cast.
   */
  public final View priceTooltip;

  public final FrameLayout progressContainer;

  public final TextView salesProfitsText;

  public final Button saveDraftButton;

  public final TextView saveDraftLink;

  public final NestedScrollView scrollView;

  public final View shipListingLayout;

  public final TextView shippingContent;

  public final TextView helpArticleLink;

  public final IncludedLayoutBinding shippingDurationBinding;

  public final IncludedLayoutBinding shippingFeeBinding;

  public final IncludedLayoutBinding shippingFromAreaBinding;

  public final RelativeLayout shippingSection;

  public final LinearLayout detailsContainer;

  public final IncludedLayoutBinding shippingMethodBinding;

  public final IncludedLayoutBinding shippingPayerBinding;

  public final TextView shippingNotice;

  public final TextView shippingValue;

  public final Button stopButton;

  public final SuggestPriceView suggestPriceView;

  public final TextView tabooMessageText;

  public final View toolbarActionbar;

  /**
   * All fields are assigned from the parameters of the same name, in parameter order. A subclass
   * that reorders its arguments would put a view of the same type into the wrong field without any
   * compile error, for example swapping salesFeeText and profitText.
   */
  protected ExhibitFormBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView aboutSell, TextView salesFeeText, TextView profitText, Button deleteButton, ImageView deliveryGuide, TextInputEditText descriptionInput, TextInputLayout descriptionInputLayout, Button exhibitButton, ImageView feeHelpButton, ExhibitPhotoView photoView, LinearLayout salesFeeContainer, TextView feeExtraMessageText, LinearLayout feeMessageContainer, TextView feeMessageText, IncludedLayoutBinding brandBinding, IncludedLayoutBinding categoryBinding, TextInputEditText titleInput, TextInputLayout titleInputLayout, IncludedLayoutBinding sizeBinding, IncludedLayoutBinding conditionBinding, TextView offerGuide, SwitchCompat offerableSwitch, Button postageInfoButton, TextView priceHeader, TextInputEditText priceInput, TextInputLayout priceInputLayout, View priceTooltip, FrameLayout progressContainer, TextView salesProfitsText, Button saveDraftButton, TextView saveDraftLink, NestedScrollView scrollView, View shipListingLayout, TextView shippingContent, TextView helpArticleLink, IncludedLayoutBinding shippingDurationBinding, IncludedLayoutBinding shippingFeeBinding, IncludedLayoutBinding shippingFromAreaBinding, RelativeLayout shippingSection, LinearLayout detailsContainer, IncludedLayoutBinding shippingMethodBinding, IncludedLayoutBinding shippingPayerBinding, TextView shippingNotice, TextView shippingValue, Button stopButton, SuggestPriceView suggestPriceView, TextView tabooMessageText, View toolbarActionbar) {
    super(bindingComponent, root, localFieldCount);
    this.aboutSell = aboutSell;
    this.salesFeeText = salesFeeText;
    this.profitText = profitText;
    this.deleteButton = deleteButton;
    this.deliveryGuide = deliveryGuide;
    this.descriptionInput = descriptionInput;
    this.descriptionInputLayout = descriptionInputLayout;
    this.exhibitButton = exhibitButton;
    this.feeHelpButton = feeHelpButton;
    this.photoView = photoView;
    this.salesFeeContainer = salesFeeContainer;
    this.feeExtraMessageText = feeExtraMessageText;
    this.feeMessageContainer = feeMessageContainer;
    this.feeMessageText = feeMessageText;
    this.brandBinding = brandBinding;
    // setContainedBinding is called right after each included binding is stored, and it is called
    // for all nine. If a new included row is added, it needs the same call.
    setContainedBinding(this.brandBinding);
    this.categoryBinding = categoryBinding;
    setContainedBinding(this.categoryBinding);
    this.titleInput = titleInput;
    this.titleInputLayout = titleInputLayout;
    this.sizeBinding = sizeBinding;
    setContainedBinding(this.sizeBinding);
    this.conditionBinding = conditionBinding;
    setContainedBinding(this.conditionBinding);
    this.offerGuide = offerGuide;
    this.offerableSwitch = offerableSwitch;
    this.postageInfoButton = postageInfoButton;
    this.priceHeader = priceHeader;
    this.priceInput = priceInput;
    this.priceInputLayout = priceInputLayout;
    this.priceTooltip = priceTooltip;
    this.progressContainer = progressContainer;
    this.salesProfitsText = salesProfitsText;
    this.saveDraftButton = saveDraftButton;
    this.saveDraftLink = saveDraftLink;
    this.scrollView = scrollView;
    this.shipListingLayout = shipListingLayout;
    this.shippingContent = shippingContent;
    this.helpArticleLink = helpArticleLink;
    this.shippingDurationBinding = shippingDurationBinding;
    setContainedBinding(this.shippingDurationBinding);
    this.shippingFeeBinding = shippingFeeBinding;
    setContainedBinding(this.shippingFeeBinding);
    this.shippingFromAreaBinding = shippingFromAreaBinding;
    setContainedBinding(this.shippingFromAreaBinding);
    this.shippingSection = shippingSection;
    this.detailsContainer = detailsContainer;
    this.shippingMethodBinding = shippingMethodBinding;
    setContainedBinding(this.shippingMethodBinding);
    this.shippingPayerBinding = shippingPayerBinding;
    setContainedBinding(this.shippingPayerBinding);
    this.shippingNotice = shippingNotice;
    this.shippingValue = shippingValue;
    this.stopButton = stopButton;
    this.suggestPriceView = suggestPriceView;
    this.tabooMessageText = tabooMessageText;
    // The constructor ends after the last assignment. Unlike the concrete bindings in this
    // package, this class does no tagging and requests no rebind, and it leaves both to the
    // subclass.
    this.toolbarActionbar = toolbarActionbar;
  }

  /**
   * Declared abstract with no default, so each concrete layout binding decides how to keep the
   * value and how it affects the form. The same holds for setIsEdit.
   */
  public abstract void setIsDraft(Boolean isDraft);

  public abstract void setIsEdit(Boolean isEdit);
}
