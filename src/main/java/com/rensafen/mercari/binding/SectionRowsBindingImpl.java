/*
 * Finds a section block's seven views once and passes them all to SectionRowsBinding, including
 * the root in slot 0, found by its binding tag. With no variable, setVariable and onFieldChange
 * accept nothing and a binding pass only clears the dirty flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class SectionRowsBindingImpl extends SectionRowsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Rows take slots 1 to 3, then header layout 4, header title 5 and see-all 6; the 7 given
        // to mapBindings is these six plus the root.
        sViewsWithIds.put(R.id.row_1, 1);
        sViewsWithIds.put(R.id.row_2, 2);
        sViewsWithIds.put(R.id.row_3, 3);
        sViewsWithIds.put(R.id.header_layout, 4);
        sViewsWithIds.put(R.id.header_title, 5);
        sViewsWithIds.put(R.id.see_all, 6);
    }

    public SectionRowsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SectionRowsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow SectionRowsBinding's order (header layout, title, root, then rows and
        // see-all), so slot 0 sits third; each cast must match the view found in its slot.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[0]
            , (View) bindings[1]
            , (View) bindings[2]
            , (View) bindings[3]
            , (TextView) bindings[6]
            );
        // Only the root came from a tag, so only its tag is cleared.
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
