/*
 * Holds the ten views of an item cell as public final fields set once in the constructor. They are
 * the thumbnail frame and image, a sold-out badge, name and price, and a seller section with
 * avatar, seller name, star rating and new-seller label. It declares no bound variables, so a
 * subclass only has to supply the view instances.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.RoundedImageView;

public abstract class ItemCellBaseBinding extends ViewDataBinding {
    public final ImageView badgeSoldout;
    public final TextView name;
    public final TextView newSeller;
    public final TextView price;
    public final RoundedImageView profThumb;
    public final TextView sellerName;
    public final RelativeLayout sellerSection;
    public final LinearLayout starRating;
    public final CachedImageView thumb;
    public final FrameLayout thumbFrame;

    /**
     * Arguments are assigned in order to the matching fields. A subclass must pass each view in
     * its field's position, because several parameters share the TextView type and a swap would
     * still compile.
     */
    protected ItemCellBaseBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , ImageView badgeSoldout
            , TextView name
            , TextView newSeller
            , TextView price
            , RoundedImageView profThumb
            , TextView sellerName
            , RelativeLayout sellerSection
            , LinearLayout starRating
            , CachedImageView thumb
            , FrameLayout thumbFrame
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.badgeSoldout = badgeSoldout;
        this.name = name;
        this.newSeller = newSeller;
        this.price = price;
        this.profThumb = profThumb;
        this.sellerName = sellerName;
        this.sellerSection = sellerSection;
        this.starRating = starRating;
        this.thumb = thumb;
        this.thumbFrame = thumbFrame;
    }
}
