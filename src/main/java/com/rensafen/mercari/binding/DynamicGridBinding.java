/*
 * Holds typed references to a grid view and four photo slots, where each slot is a RelativeLayout
 * paired with a thumbnail view. Subclasses such as PhotoSlotsBinding fill these fields. The class
 * only stores what its constructor receives, and the whole bind cycle lives in the subclass.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.dynamicgridview.DynamicGridView;

public abstract class DynamicGridBinding extends ViewDataBinding {

    /**
     * These references are final and are assigned once by the constructor, so a binding instance
     * always points at the same views.
     */
    public final DynamicGridView dynamicGrid;

    public final RelativeLayout photoSlot01;

    public final View photoSlotThumbnail01;

    public final RelativeLayout photoSlot02;

    public final View photoSlotThumbnail02;

    public final RelativeLayout photoSlot03;

    public final View photoSlotThumbnail03;

    public final RelativeLayout photoSlot04;

    public final View photoSlotThumbnail04;

    /**
     * The parameters list all four slot layouts before all four thumbnails, which differs from the
     * order of the fields. A subclass must therefore pass its slots in this order, or the casts
     * land in the wrong fields.
     */
    protected DynamicGridBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                 DynamicGridView dynamicGrid, RelativeLayout photoSlot01, RelativeLayout photoSlot02, RelativeLayout photoSlot03, RelativeLayout photoSlot04, View photoSlotThumbnail01, View photoSlotThumbnail02, View photoSlotThumbnail03, View photoSlotThumbnail04) {
        super(bindingComponent, root, localFieldCount);
        this.dynamicGrid = dynamicGrid;
        this.photoSlot01 = photoSlot01;
        this.photoSlot02 = photoSlot02;
        this.photoSlot03 = photoSlot03;
        this.photoSlot04 = photoSlot04;
        this.photoSlotThumbnail01 = photoSlotThumbnail01;
        this.photoSlotThumbnail02 = photoSlotThumbnail02;
        this.photoSlotThumbnail03 = photoSlotThumbnail03;
        this.photoSlotThumbnail04 = photoSlotThumbnail04;
    }
}
