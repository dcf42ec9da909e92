/*
 * Declares the views of one photo-pick slot (the cached photo image, plus a placeholder layout
 * with its icon and label) as public finals set once by the constructor, and leaves the hasPhoto
 * and index setters to the concrete binding.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.FileCachedImageView;

public abstract class ItemPickPhotoBaseBinding extends ViewDataBinding {
    public final FileCachedImageView photoImage;
    public final LinearLayout placeholderLayout;
    public final ImageView pickPhotoIcon;
    public final TextView pickPhotoLabel;
    /**
     * Protected so the subclass setters can store the values; ItemPickPhotoBinding reads hasPhoto
     * in executeBindings to choose between photo and placeholder.
     */
    protected boolean hasPhoto;
    protected int index;

    protected ItemPickPhotoBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , FileCachedImageView photoImage
            , LinearLayout placeholderLayout
            , ImageView pickPhotoIcon
            , TextView pickPhotoLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.photoImage = photoImage;
        this.placeholderLayout = placeholderLayout;
        this.pickPhotoIcon = pickPhotoIcon;
        this.pickPhotoLabel = pickPhotoLabel;
    }

    public abstract void setHasPhoto(boolean hasPhoto);

    public abstract void setIndex(int index);
}
