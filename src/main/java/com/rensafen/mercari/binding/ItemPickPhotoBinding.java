/*
 * Binds one photo-pick slot: setHasPhoto stores the flag, sets a dirty bit and requests a rebind,
 * and executeBindings later swaps the visibility of the photo image and the placeholder layout.
 * The dirty bits are shared state guarded by synchronizing on the binding. Setters and
 * invalidateAll only set bits, while executeBindings copies and clears them in one locked step
 * before it touches any view.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.FileCachedImageView;

import uk.mercariapp.mercari.R;

public class ItemPickPhotoBinding extends ItemPickPhotoBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views without binding expressions are located by id, and each value is the view's slot
        // in the bindings array (3 is the label, 4 the icon); slots 0 to 2 hold the root, the
        // photo and the placeholder.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_pick_photo_label, 3);
        sViewsWithIds.put(R.id.item_pick_photo_icon, 4);
    }

    private final RelativeLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces that with 0x4; bit
     * 0x2 means hasPhoto changed and 0x4 means rebind everything.
     */
    private long dirtyFlags = -1L;

    public ItemPickPhotoBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private ItemPickPhotoBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
                , (FileCachedImageView) bindings[1]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[4]
                , (TextView) bindings[3]
        );
        // Clears the binding tags that mapBindings used to find these views.
        this.photoImage.setTag(null);
        this.placeholderLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 27:
                // The value is unboxed, so a null variable throws NullPointerException here.
                setHasPhoto((Boolean) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setIndex(int Index) {
        // Only stores the value; unlike setHasPhoto it sets no dirty bit and requests no rebind.
        this.index = Index;
    }

    @Override
    public void setHasPhoto(boolean HasPhoto) {
        this.hasPhoto = HasPhoto;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int hasPhotoViewGONEVISIBLE = 0;
        int hasPhotoViewVISIBLEViewGONE = 0;
        boolean hasPhoto = this.hasPhoto;

        // Either bit 0x2 or 0x4 triggers the update. For example, hasPhoto true gives photoImage
        // VISIBLE and placeholderLayout GONE, and false gives the reverse.
        long hasPhotoFlags = dirtyFlags & 0x6L;
        if (hasPhotoFlags != 0) {
            if (hasPhotoFlags != 0) {
                if (hasPhoto) {
                    dirtyFlags |= 0x10L | 0x40L;
                } else {
                    dirtyFlags |= 0x8L | 0x20L;
                }
            }
            // read HasPhoto ? View.GONE : View.VISIBLE
            if (hasPhoto) {
                hasPhotoViewGONEVISIBLE = View.GONE;
            } else {
                hasPhotoViewGONEVISIBLE = View.VISIBLE;
            }
            // read HasPhoto ? View.VISIBLE : View.GONE
            if (hasPhoto) {
                hasPhotoViewVISIBLEViewGONE = View.VISIBLE;
            } else {
                hasPhotoViewVISIBLEViewGONE = View.GONE;
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            this.photoImage.setVisibility(hasPhotoViewVISIBLEViewGONE);
            this.placeholderLayout.setVisibility(hasPhotoViewGONEVISIBLE);
        }
    }
}
