/*
 * Wraps a category row's root LinearLayout in a binding that has no variables, child views or
 * observed fields. The constructor tags the root and marks the binding dirty, and executeBindings
 * just clears that mark again.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Binds layout_item_detail_category: only the root LinearLayout, with nothing bound into it.
 */
public class LayoutItemDetailCategoryBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id table, no child view is looked up, so the bindings array holds only the root.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final LinearLayout rootLayout;

    private long mDirtyFlags = -1L;

    public LayoutItemDetailCategoryBinding(DataBindingComponent bindingComponent, View root) {
        // Size 1 is the root alone at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private LayoutItemDetailCategoryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view after the root's own tag is cleared.
        setRootTag(root);
        // Turns the starting -1 flag into 1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the next executeBindings, because only that method
            // writes 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Refuses any variable id with false, since nothing is declared to set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, matching the zero local fields given to the superclass.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so this only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
}
