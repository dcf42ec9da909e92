/*
 * Binds a layout with no variables. mapBindings fills four slots: the toolbar, the tips text and
 * the list are found by id into slots 1 to 3, and the root LinearLayout lands in slot 0. Since
 * nothing is bound, the only state is the single dirty bit set by invalidateAll and cleared by
 * executeBindings. setVariable and onFieldChange report that they handle nothing.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class ShippingDurationBinding extends SelectListBaseBinding {
    /**
     * null because this layout includes no nested layouts.
     */
    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.toolbar_actionbar, 1);
        viewIdMap.put(R.id.exhibit_shipping_duration_tips, 2);
        viewIdMap.put(R.id.select_list, 3);
    }

    // dirty flag
    private long mDirtyFlags = -1L;

    private final LinearLayout mboundView0;

    public ShippingDurationBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private ShippingDurationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since no observable is ever registered.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (ListView) bindings[3]
                , (View) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
        // The pass only clears the flag, which makes hasPendingBindings return false afterwards;
        // no view is written.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
