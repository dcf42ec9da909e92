/*
 * Shows the container only when the SignInViewModel reports Google support, and sends clicks on it
 * to the model's onGoogleClicked. setModel registers the model as observable slot 0, and a
 * whole-object change or property id 34 marks it dirty. executeBindings then asks supportsGoogle
 * again and sets the container's visibility. A PositionClickListener built with position 1
 * forwards clicks to onItemClick.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.rensafen.mercari.mvvm.signin.SignInViewModel;
import com.rensafen.mercari.view.click.PositionClickListener;
import com.rensafen.mercari.view.click.PositionClickListener.OnPositionClick;

public class SignInSubmitButtonBindingImpl extends SignInSubmitButtonBinding implements OnPositionClick {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener mCallback;
    /**
     * Bits: 1 model replaced or changed, 2 property 34 changed, 4 full invalidation. Starts at -1
     * until the constructor's invalidateAll sets it to 4.
     */
    private long mDirtyFlags = -1;

    public SignInSubmitButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SignInSubmitButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (FrameLayout) bindings[0]);
        this.container.setTag(null);
        setRootTag(root);
        // Attached to the container only when bit 4 is present, that is, on a full invalidation.
        this.mCallback = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setModel(SignInViewModel model) {
        // Moves observer slot 0 to the new model, so its property notifications arrive in
        // onChangeModel.
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 19:
                setModel((SignInViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeModel((SignInViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeModel(SignInViewModel Model, int fieldId) {
        // fieldId 0 means the whole model changed and 34 one property. Either bit falls inside
        // mask 7, so supportsGoogle is asked again on the next pass.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 34) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int container = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SignInViewModel Model = this.model;
        // With no model, supportsGoogle counts as false and the container becomes GONE (8). A
        // model returning true keeps it VISIBLE (0).
        if ((7 & dirtyFlags) != 0) {
            boolean supportsGoogle;
            if (Model != null) {
                supportsGoogle = Model.supportsGoogle();
            } else {
                supportsGoogle = false;
            }
            if ((7 & dirtyFlags) != 0) {
                if (supportsGoogle) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if (!supportsGoogle) {
                container = 8;
            }
        }
        if ((4 & dirtyFlags) != 0) {
            // Only invalidateAll sets bit 4, so this listener is set once per full invalidation.
            this.container.setOnClickListener(this.mCallback);
        }
        if ((dirtyFlags & 7) != 0) {
            this.container.setVisibility(container);
        }
    }

    @Override
    public final void onItemClick(int position, View v) {
        // Position and view are ignored. A click before any model is set calls nothing.
        boolean modelJavaLangObjectNull;
        SignInViewModel Model = this.model;
        if (Model != null) {
            modelJavaLangObjectNull = true;
        } else {
            modelJavaLangObjectNull = false;
        }
        if (modelJavaLangObjectNull) {
            Model.onGoogleClicked();
        }
    }
}
