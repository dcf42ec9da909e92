/*
 * Builds an item cell binding from an inflated layout. The public constructor gets an eleven-slot
 * array from mapBindings, and the private one casts slots 1 to 10 into the base fields and slot 0
 * to the root LinearLayout. No variables are bound, so setVariable rejects every id and
 * executeBindings only resets the dirty flags after invalidateAll schedules the first pass.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class ItemCellBinding extends ItemCellBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each child view is found by resource ID, and each number is its slot in the array passed
        // to the private constructor; for example, price lands in slot 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.thumb_frame, 1);
        sViewsWithIds.put(R.id.thumb, 2);
        sViewsWithIds.put(R.id.badge_soldout, 3);
        sViewsWithIds.put(R.id.name, 4);
        sViewsWithIds.put(R.id.seller_section, 5);
        sViewsWithIds.put(R.id.prof_thumb, 6);
        sViewsWithIds.put(R.id.seller_name, 7);
        sViewsWithIds.put(R.id.star_rating, 8);
        sViewsWithIds.put(R.id.new_seller, 9);
        sViewsWithIds.put(R.id.price, 10);
    }

    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public ItemCellBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 11 is one slot for the root plus the ten IDs mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ItemCellBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot order: badge_soldout
        // is slot 3 but the first view argument.
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (RoundedImageView) bindings[6]
                , (TextView) bindings[7]
                , (RelativeLayout) bindings[5]
                , (LinearLayout) bindings[8]
                , (CachedImageView) bindings[2]
                , (FrameLayout) bindings[1]
        );


        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables, bit 1 is the only flag this class uses.
            mDirtyFlags = 1L;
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
