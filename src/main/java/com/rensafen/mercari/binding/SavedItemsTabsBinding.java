/*
 * Base binding that holds references to two SegmentedButtons and their group, two RecyclerView
 * carousels, a LinearLayout and a ViewSwitcher. It only stores what the constructor receives, for
 * subclasses such as SavedItemsBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import co.ceryle.segmentedbutton.SegmentedButton;
import co.ceryle.segmentedbutton.SegmentedButtonGroup;

public abstract class SavedItemsTabsBinding extends ViewDataBinding {

  public final SegmentedButton buttonRecentlyViewed;

  public final SegmentedButton buttonSavedItems;

  public final RecyclerView carouselRecentlyViewed;

  public final RecyclerView carouselSavedItems;

  public final LinearLayout emptySavedItems;

  public final SegmentedButtonGroup segmentedButtonGroup;

  public final ViewSwitcher viewSwitcher;

  /**
   * The recently viewed button and carousel come before the saved items ones in the parameter
   * list. Callers must map their slots in that order, or the two buttons and the two carousels end
   * up swapped without any type error.
   */
  protected SavedItemsTabsBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, SegmentedButton buttonRecentlyViewed, SegmentedButton buttonSavedItems, RecyclerView carouselRecentlyViewed, RecyclerView carouselSavedItems, LinearLayout emptySavedItems, SegmentedButtonGroup segmentedButtonGroup, ViewSwitcher viewSwitcher) {
    super(bindingComponent, root, localFieldCount);
    this.buttonRecentlyViewed = buttonRecentlyViewed;
    this.buttonSavedItems = buttonSavedItems;
    this.carouselRecentlyViewed = carouselRecentlyViewed;
    this.carouselSavedItems = carouselSavedItems;
    this.emptySavedItems = emptySavedItems;
    this.segmentedButtonGroup = segmentedButtonGroup;
    this.viewSwitcher = viewSwitcher;
  }
}
