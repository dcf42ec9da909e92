/*
 * Captures a layout's root FrameLayout and its thumbnail CachedImageView and hands both to
 * ThumbnailBindingBase. There are no variables: setVariable rejects every id and executeBindings
 * only clears the pending bits, so a rebind changes no view.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.ui.CachedImageView;

import uk.mercariapp.mercari.R;

public class ThumbnailBindingBaseImpl extends ThumbnailBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The thumbnail is found by its id and placed in slot 1, while slot 0 holds the root
        // container.
        sViewsWithIds.put(R.id.item_thumb, 1);
    }
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;

    public ThumbnailBindingBaseImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ThumbnailBindingBaseImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (CachedImageView) bindings[1]);
        // Only the container's tag is cleared, because the thumbnail was matched by id.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 makes hasPendingBindings report true until the next executeBindings
                // resets it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout has no variable ids, so every call returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
