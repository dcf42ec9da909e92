/*
 * Concrete binding for the four-slot photo layout. Its static id table tells mapBindings which
 * slot of a ten-element array each named view fills, and the constructor casts those slots into
 * the fields of DynamicGridBinding. The layout has no variables and no observed fields. Its bind
 * cycle therefore only sets and clears one flag bit, and no view is ever written.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensafen.mercari.ui.dynamicgridview.DynamicGridView;

import uk.mercariapp.mercari.R;

public class PhotoSlotsBinding extends DynamicGridBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 8 alternate between a slot layout and its thumbnail. For example,
        // photo_slot_02 is slot 3 and its thumbnail is slot 4. The grid is slot 9, and slot 0 is
        // the root.
        sViewsWithIds.put(R.id.photo_slot_01, 1);
        sViewsWithIds.put(R.id.photo_slot_thumbnail_01, 2);
        sViewsWithIds.put(R.id.photo_slot_02, 3);
        sViewsWithIds.put(R.id.photo_slot_thumbnail_02, 4);
        sViewsWithIds.put(R.id.photo_slot_03, 5);
        sViewsWithIds.put(R.id.photo_slot_thumbnail_03, 6);
        sViewsWithIds.put(R.id.photo_slot_04, 7);
        sViewsWithIds.put(R.id.photo_slot_thumbnail_04, 8);
        sViewsWithIds.put(R.id.dynamic_grid, 9);
    }
    private final android.widget.RelativeLayout mboundView0;

    public PhotoSlotsBinding(DataBindingComponent bindingComponent, View root) {
        // 10 is the array length, covering indices 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PhotoSlotsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The grid (slot 9) goes first, then the odd slots for the layouts, then the even slots
        // for the thumbnails. This matches the parameter order of DynamicGridBinding.
        super(bindingComponent, root, 0
            , (DynamicGridView) bindings[9]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[7]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[8]
            );
        // The root RelativeLayout stays private, and its tag is cleared. Only the grid and the
        // slots are public.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit this binding uses.
                mDirtyFlags = 0x1l;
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
        // The layout declares no variables, so every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so this switch has no cases and always returns false.
        switch (localFieldId) {
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags is the whole pass here. Afterwards hasPendingBindings
        // reports false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
