/*
 * Holds typed references to the twelve views of a photo editing layout, among them a pager with
 * tabs, a preview image, edit, trim and trash buttons and a photo slot view. A subclass resolves
 * the views from the inflated layout and passes them to the protected constructor, which stores
 * each in a public final field.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.FileCachedImageView;
import com.rensafen.mercari.ui.MultiModePhotoPickerSlotView;

public abstract class AbstractPhotoEditBinding extends ViewDataBinding {
    public final ViewPager pager;
    public final LinearLayout editArea;
    public final ImageButton editButton;
    public final RelativeLayout editOperationArea;
    public final FileCachedImageView editPreview;
    /**
     * Root container of the layout, kept as a field like the child views.
     */
    public final RelativeLayout rootLayout;
    public final MultiModePhotoPickerSlotView photosSlot;
    public final TabLayout tabs;
    public final Toolbar toolbar;
    public final LinearLayout tooltipsBalloon;
    public final ImageButton trashButton;
    public final ImageButton trimButton;

    /**
     * Arguments are stored in the order received. The base constructor runs first, as Java
     * requires. The view fields are final and are not null-checked here, so whatever the subclass
     * passes stays fixed for the life of the binding.
     */
    protected AbstractPhotoEditBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ViewPager pager
        , LinearLayout editArea
        , ImageButton editButton
        , RelativeLayout editOperationArea
        , FileCachedImageView editPreview
        , RelativeLayout rootLayout
        , MultiModePhotoPickerSlotView photosSlot
        , TabLayout tabs
        , Toolbar toolbar
        , LinearLayout tooltipsBalloon
        , ImageButton trashButton
        , ImageButton trimButton
        ) {
        super(bindingComponent, root, localFieldCount);
        this.pager = pager;
        this.editArea = editArea;
        this.editButton = editButton;
        this.editOperationArea = editOperationArea;
        this.editPreview = editPreview;
        this.rootLayout = rootLayout;
        this.photosSlot = photosSlot;
        this.tabs = tabs;
        this.toolbar = toolbar;
        this.tooltipsBalloon = tooltipsBalloon;
        this.trashButton = trashButton;
        this.trimButton = trimButton;
    }

}
