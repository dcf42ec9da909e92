/*
 * Finds three image views and a relative-layout root once, passes the images to ItemImagesBinding
 * and keeps the root private. The images are found through the id table and the root through its
 * binding tag; no variable exists, so a binding pass only clears the flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.mercariapp.mercari.R;

public class ItemImagesBindingImpl extends ItemImagesBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // item_big, item_top and item_bottom map to slots 1, 2 and 3, and the 4 passed to
        // mapBindings counts them plus the root in slot 0.
        sViewsWithIds.put(R.id.item_big, 1);
        sViewsWithIds.put(R.id.item_top, 2);
        sViewsWithIds.put(R.id.item_bottom, 3);
    }
    
    // views
    private final RelativeLayout rootLayout;

    public ItemImagesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemImagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // ItemImagesBinding takes big, bottom, top, so slot 3 (item_bottom) is passed before slot
        // 2 (item_top); swapping the two would give each field the other view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
