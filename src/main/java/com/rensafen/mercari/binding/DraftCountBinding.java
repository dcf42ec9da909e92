/*
 * Binds the draft count layout, which exposes one TextView and binds no variables. The public
 * constructor asks mapBindings for a two-slot view array. The private constructor casts slot 1 to
 * draftNumText and slot 0 to the root LinearLayout, then calls invalidateAll, which schedules one
 * pass in which executeBindings only clears the dirty flags.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class DraftCountBinding extends DraftCountBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // draft_num_text is found by its resource ID and placed in slot 1; slot 0 is always the
        // root.
        sViewsWithIds.put(R.id.draft_num_text, 1);
    }

    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings pass zeroes it.
     */
    private long mDirtyFlags = -1L;

    public DraftCountBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private DraftCountBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
        );


        rootLayout = (LinearLayout) bindings[0];
        // The layout tag that let mapBindings find the root is cleared once the view has been
        // captured.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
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
