/*
 * Binds the camera screen's view tree. The constructor collects the root RelativeLayout and ten
 * views by id into one array, hands the ten views to CameraLayoutBinding and then marks the
 * binding dirty. The layout has no variables and observes no fields, so setVariable and
 * onFieldChange always return false. executeBindings only snapshots and clears the dirty bits
 * under the lock, without touching any view.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.mercariapp.mercari.R;

public class CameraBinding extends CameraLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_finder, 1);
        sViewsWithIds.put(R.id.camera_error_message, 2);
        sViewsWithIds.put(R.id.permission_request_guide, 3);
        sViewsWithIds.put(R.id.permission_settings_btn, 4);
        sViewsWithIds.put(R.id.info_button, 5);
        sViewsWithIds.put(R.id.operation_area, 6);
        sViewsWithIds.put(R.id.camera_operations_area, 7);
        sViewsWithIds.put(R.id.flash_btn, 8);
        sViewsWithIds.put(R.id.shutter_btn, 9);
        sViewsWithIds.put(R.id.camera_switch_btn, 10);
    }

    public CameraBinding(DataBindingComponent bindingComponent, View root) {
        // The array has 11 slots: index 0 holds the root and indices 1 to 10 hold the ids listed
        // in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private CameraBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base constructor expects at that position; for
        // example, slot 1 (view_finder) becomes viewFinder. A view of another type at that id
        // throws ClassCastException. Zero local fields are passed because nothing is observed.
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[2],
                (RelativeLayout) bindings[7],
                (ImageButton) bindings[10],
                (ImageButton) bindings[8],
                (ImageButton) bindings[5],
                (RelativeLayout) bindings[6],
                (LinearLayout) bindings[3],
                (Button) bindings[4],
                (ImageButton) bindings[9],
                (FrameLayout) bindings[1]);
        // The value -1 sets every bit until invalidateAll below narrows it to 1; either way,
        // hasPendingBindings reports true until the first executeBindings.
        this.mDirtyFlags = -1L;
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

}
