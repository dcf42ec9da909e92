/*
 * Binds a saved-items layout with several top-level views, so it works on an array of roots
 * instead of a single view. mapBindings walks all the roots. It places the segmented button group
 * at slot 0, the view switcher at slot 1, and the five views found by id at slots 2 to 6. The
 * first root becomes the root passed to SavedItemsTabsBinding, and setRootTag tags every root. The
 * layout has no variables, so the bind cycle only sets and clears one flag bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import co.ceryle.segmentedbutton.SegmentedButton;
import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import uk.mercariapp.mercari.R;

public class SavedItemsBinding extends SavedItemsTabsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 6 come from this table. For example, carousel_saved_items is slot 4 and is
        // passed to the base class as carouselSavedItems.
        sViewsWithIds.put(R.id.button_saved_items, 2);
        sViewsWithIds.put(R.id.button_recently_viewed, 3);
        sViewsWithIds.put(R.id.carousel_saved_items, 4);
        sViewsWithIds.put(R.id.empty_saved_items, 5);
        sViewsWithIds.put(R.id.carousel_recently_viewed, 6);
    }

    public SavedItemsBinding(DataBindingComponent bindingComponent, View[] roots) {
        // 7 is the array length, covering slots 0 to 6.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 7, sIncludes, sViewsWithIds));
    }
    private SavedItemsBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots must hold at least one view. With an empty array, roots[0] throws
        // ArrayIndexOutOfBoundsException before any field is set. The arguments follow the base
        // constructor's order, so recently viewed (slot 3) comes before saved items (slot 2).
        super(bindingComponent, roots[0], 0
            , (SegmentedButton) bindings[3]
            , (SegmentedButton) bindings[2]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[4]
            , (LinearLayout) bindings[5]
            , (SegmentedButtonGroup) bindings[0]
            , (ViewSwitcher) bindings[1]
            );
        // The group and the switcher fill the two slots that lie outside the id table, and their
        // tags are reset here.
        this.segmentedButtonGroup.setTag(null);
        this.viewSwitcher.setTag(null);
        // The array form tags each root, so the binding can be found from any top-level view, not
        // only from roots[0].
        setRootTag(roots);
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
        // The layout declares no variables, so every id is rejected.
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
        // The pass only takes and clears the flags, so hasPendingBindings is false afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
