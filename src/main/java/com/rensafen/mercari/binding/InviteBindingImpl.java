/*
 * Binds a layout of seven id-bearing views inside a scroll view root, with no data variables. The
 * public constructor lets mapBindings collect the views into an array, and the private one casts
 * each slot into the base fields. The dirty-flag methods then track a single bit, and
 * executeBindings has nothing to apply.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import uk.mercariapp.mercari.R;

public class InviteBindingImpl extends AbstractInviteBinding {

    /**
     * No included layouts, so mapBindings gets null for that argument.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 holds the scroll view read
        // in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.skip, 1);
        sViewsWithIds.put(R.id.invite_image, 2);
        sViewsWithIds.put(R.id.invite_code, 3);
        sViewsWithIds.put(R.id.invite_copy, 4);
        sViewsWithIds.put(R.id.invite_facebook, 5);
        sViewsWithIds.put(R.id.invite_google, 6);
        sViewsWithIds.put(R.id.invite_other, 7);
    }
    private final ScrollView rootScrollView;
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public InviteBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots: the seven ids above plus slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private InviteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because nothing observable is registered. Each slot is cast to the
        // type the base constructor expects, so a layout with a different view type fails here
        // with ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (com.rensafen.mercari.ui.CachedImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[1]
            );
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        // Clears the marker tag on the root view now that mapBindings has located it.
        this.rootScrollView.setTag(null);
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
