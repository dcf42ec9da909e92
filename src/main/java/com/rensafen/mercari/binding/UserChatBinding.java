/*
 * Binds the user chat layout. The constructor maps a constraint root, a swipe-refresh layout, a
 * list and a footer card into UserChatFragmentBinding, and declares one observed local field.
 * Variable id 30 is routed to setViewModel. onFieldChange sends changes on local field 0 to
 * onChangeViewModel, which sets flag bit 0x1 when the whole model changes (field id 0).
 * invalidateAll uses bit 0x2. executeBindings takes and clears the flags and writes no view.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.mvvm.chat.UserChatViewModel;
import com.rensafen.mercari.mvvm.custom.views.ScrollChildSwipeRefreshLayout;

import uk.mercariapp.mercari.R;

public class UserChatBinding extends UserChatFragmentBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The root ConstraintLayout is slot 0. The swipe-refresh layout, the list and the footer
        // follow as slots 1 to 3.
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.list, 2);
        sViewsWithIds.put(R.id.footer, 3);
    }

    public UserChatBinding(DataBindingComponent bindingComponent, View root) {
        // 4 is the array length, covering slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private UserChatBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves the one observed field, which onFieldChange sees as
        // local field 0.
        super(bindingComponent, root, 1
            , (ConstraintLayout) bindings[0]
            , (CardView) bindings[3]
            , (RecyclerView) bindings[2]
            , (ScrollChildSwipeRefreshLayout) bindings[1]
            );
        // The root is exposed as rootLayout in the base class, so its tag is cleared there.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full refresh, which keeps it apart from the model-change bit 0x1 set
                // in onChangeViewModel.
                mDirtyFlags = 0x2l;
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
    public void setViewModel(UserChatViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 30 is accepted. Any other id returns false.
        switch (variableId) {
            case 30:
                setViewModel((UserChatViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the only slot that the count of 1 passed to super allows. Any other
            // id falls through and returns false.
            case 0 :
                return onChangeViewModel((UserChatViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(UserChatViewModel ViewModel, int fieldId) {
        // Returning true reports that the change was handled. For any field id other than 0,
        // nothing is set and false is returned.
        switch (fieldId) {
            // 0 stands for a change of the whole view model
            case 0:
                {
                    synchronized(this) {
                            mDirtyFlags |= 0x1L;
                    }
                return true;
                }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock. This is the whole pass, and
        // hasPendingBindings reports false afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
