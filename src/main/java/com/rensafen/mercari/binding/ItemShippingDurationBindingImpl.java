/*
 * Shows an ItemShippingDuration's name in a layout whose root is itself the text view.
 * setShippingDuration, or setVariable with id 36, stores the value, sets dirty bit 0x1 and
 * requests a rebind; invalidateAll sets bit 0x2. executeBindings takes and clears the flags and,
 * if either bit is set, writes the name, or null without a value, to durationView.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.models.ItemShippingDuration;

public class ItemShippingDurationBindingImpl extends ItemShippingDurationBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemShippingDurationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot and no id table: the root text view is slot 0, found by its binding tag, which
        // the constructor then clears.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemShippingDurationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[0]
            );
        this.durationView.setTag(null);
        setRootTag(root);
        // The first pass runs with no value set, so durationView receives null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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

    /**
     * The value is stored before bit 0x1 is set under the lock, so whichever pass clears that bit
     * reads it; 36 is also the id setVariable sends here.
     */
    @Override
    public void setShippingDuration(ItemShippingDuration ShippingDuration) {
        this.shippingDuration = ShippingDuration;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 36:
                setShippingDuration((ItemShippingDuration) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Example: the flags are 0x2 after construction and 0x1 after a later setShippingDuration;
     * both pass the 0x3 mask, so the name is read again.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.rensafen.mercari.models.ItemShippingDuration shippingDuration = this.shippingDuration;
        java.lang.String shippingDurationName = null;

        if ((dirtyFlags & 0x3L) != 0) {

                if (shippingDuration != null) {
                    // read shippingDuration.name
                    shippingDurationName = shippingDuration.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.durationView, shippingDurationName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
