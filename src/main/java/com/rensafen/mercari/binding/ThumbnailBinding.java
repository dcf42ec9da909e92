/*
 * Maps a thumbnail layout's views without binding any data. The root comes from slot 0, and the
 * image and price come from slots 1 and 2, found by resource ID. setVariable accepts no id, and
 * executeBindings only clears the dirty flag that invalidateAll sets in the constructor.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

import uk.mercariapp.mercari.R;

public class ThumbnailBinding extends ThumbnailBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // item_thumb and item_price are found by ID, and the numbers are their slots, so
        // item_price reaches priceText through bindings[2].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_thumb, 1);
        sViewsWithIds.put(R.id.item_price, 2);
    }

    private long mDirtyFlags = -1L;

    public ThumbnailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two ID-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ThumbnailBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
                , (TextView) bindings[2]
                , (CachedImageView) bindings[1]
        );


        // Only the root's layout tag is cleared; the ID-mapped views are left as they are.
        rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
