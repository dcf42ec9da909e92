/*
 * Shows a LookupItem's name in a paid-by row. setPaidBy, or setVariable with id 6, stores the
 * item, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. When the pass
 * runs, executeBindings takes and clears the flags and writes the item's name, or null without an
 * item, to nameView, the only view it sets.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.LookupItem;

import uk.mercariapp.mercari.R;

public class ExhibitPaidByBindingImpl extends ExhibitPaidByBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the sub-title is found by id, in slot 2; the name in slot 1 and the root in slot 0
        // come from binding tags, which is why just those two get setTag(null).
        sViewsWithIds.put(R.id.exhibit_paid_by_sub_title, 2);
    }
    
    // views
    private final LinearLayout rootLayout;

    public ExhibitPaidByBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ExhibitPaidByBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.nameView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
     * this.paidBy is assigned before bit 0x1 is set under the lock, so whichever pass clears that
     * bit reads the new item; notifyPropertyChanged uses the same id, 6, that setVariable accepts.
     */
    @Override
    public void setPaidBy(LookupItem PaidBy) {
        this.paidBy = PaidBy;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 6:
                setPaidBy((LookupItem) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Example: after construction alone the copied flags are 0x2, after setPaidBy they are 0x1, or
     * 0x3 if the first pass has not run yet; each passes the 0x3 mask, so the name is read again
     * and set, while a copy of 0 writes nothing.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String paidByName = null;
        com.rensafen.mercari.models.LookupItem paidBy = this.paidBy;

        if ((dirtyFlags & 0x3L) != 0) {

                if (paidBy != null) {
                    // read paidBy.name
                    paidByName = paidBy.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, paidByName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
