/*
 * Binds the category suggestion dialog layout into SuggestDialogBaseBinding. Six views found by id
 * occupy slots 1 to 6 of a seven-element array, and the root RelativeLayout takes slot 0. The id
 * table draws on two R classes: progress_bar comes from com.facebook.R, which is imported as R,
 * while the other ids name the app's own R class in full. The layout has no variables and no
 * observed fields, so the bind cycle only sets and clears one flag bit.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;

public class SuggestCategoriesBinding extends SuggestDialogBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // For example, the progress bar is slot 1 and the all-categories view is slot 6. The
        // constructor casts each slot to the type the base class expects.
        sViewsWithIds.put(R.id.progress_bar, 1);
        sViewsWithIds.put(uk.mercariapp.mercari.R.id.suggest_dialog, 2);
        sViewsWithIds.put(uk.mercariapp.mercari.R.id.close, 3);
        sViewsWithIds.put(uk.mercariapp.mercari.R.id.suggest_title, 4);
        sViewsWithIds.put(uk.mercariapp.mercari.R.id.suggest_listview, 5);
        sViewsWithIds.put(uk.mercariapp.mercari.R.id.btn_all_categories, 6);
    }
    private final RelativeLayout mboundView0;

    public SuggestCategoriesBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the array length, covering slot 0 (the root) and slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SuggestCategoriesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order, not slot order. The all-categories
        // text (slot 6) comes first and the title (slot 4) comes last.
        super(bindingComponent, root, 0
            , (TextView) bindings[6]
            , (ImageView) bindings[3]
            , (ProgressBar) bindings[1]
            , (LinearLayout) bindings[2]
            , (ListView) bindings[5]
            , (TextView) bindings[4]
            );
        // The root stays private, and its tag is cleared. Only the six dialog views are public.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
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
