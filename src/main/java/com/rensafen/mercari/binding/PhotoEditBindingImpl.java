/*
 * Binds a photo editing layout that has no data variables. The public constructor has mapBindings
 * gather twelve views into an array, and the private one hands all twelve slots to the base class.
 * The dirty-flag methods track a single bit, which executeBindings clears without touching any
 * view.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import uk.mercariapp.mercari.R;

public class PhotoEditBindingImpl extends AbstractPhotoEditBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    static {
        // Slot numbers for id-only views; slot 0 is the root RelativeLayout passed as rootLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.tabs, 2);
        sViewsWithIds.put(R.id.edit_area, 3);
        sViewsWithIds.put(R.id.edit_preview, 4);
        sViewsWithIds.put(R.id.edit_operation_area, 5);
        sViewsWithIds.put(R.id.trim_button, 6);
        sViewsWithIds.put(R.id.edit_button, 7);
        sViewsWithIds.put(R.id.trash_button, 8);
        sViewsWithIds.put(R.id.photos_slot, 9);
        sViewsWithIds.put(R.id.tooltips_balloon, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
    }

    public PhotoEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: the eleven ids above plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PhotoEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing observable is registered. Each slot is cast to the view
        // type the base constructor expects, so a layout with a different view type fails here
        // with ClassCastException.
        super(bindingComponent, root, 0
            , (android.support.v4.view.ViewPager) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.rensafen.mercari.ui.FileCachedImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.rensafen.mercari.ui.MultiModePhotoPickerSlotView) bindings[9]
            , (android.support.design.widget.TabLayout) bindings[2]
            , (android.support.v7.widget.Toolbar) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[6]
            );
        // Clears the marker tag on the root now that mapBindings has found it; setRootTag then
        // links the root view to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // rebind dirty flags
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
}
