/*
 * Binds the related-items layout. The root LinearLayout is slot 0 and the RecyclerView, found by
 * id, is slot 1 of a two-element array that is passed up to RecyclerContainerBinding. The layout
 * has no variables and no observed fields, so the bind cycle only sets and clears a single flag
 * bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import uk.mercariapp.mercari.R;

public class RelatedItemsBinding extends RecyclerContainerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the list needs an entry in the id table. The root is reached as slot 0 without one.
        sViewsWithIds.put(R.id.related_items_view, 1);
    }

    public RelatedItemsBinding(DataBindingComponent bindingComponent, View root) {
        // 2 is the array length, covering slot 0 (the root) and slot 1 (the list).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RelatedItemsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (RecyclerView) bindings[1]
            );
        // The root is exposed as the public rootLayout field of the base class, so its tag is
        // cleared there instead of on a private copy.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Every variable id is rejected, because this layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The pass only copies and clears the flags, which leaves hasPendingBindings false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
