/*
 * Shows the container only when the SignInViewModel reports Facebook support, and routes clicks on
 * it to the model's onReauthClicked. The model itself is observed: setModel registers it in slot
 * 0, and a whole-object change or property id 25 sets a dirty bit. executeBindings then asks
 * supportsFacebook again and updates the visibility. Clicks pass through a PositionClickListener
 * created with position 1, which calls back into onItemClick.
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

public class SignInButtonBindingImpl extends SignInButtonBinding implements OnPositionClick {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener mCallback;
    /**
     * Bits: 1 model replaced or changed, 2 property 25 changed, 4 full invalidation. Starts at -1
     * until the constructor's invalidateAll sets it to 4.
     */
    private long mDirtyFlags = -1;

    public SignInButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SignInButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (FrameLayout) bindings[0]);
        this.container.setTag(null);
        setRootTag(root);
        // Attached to the container only on a full invalidation (bit 4), and kept for the life of
        // the binding.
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
        // Registers the new model as observable slot 0, replacing the previous one, so its
        // property changes reach onChangeModel.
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
        // fieldId 0 is a change of the whole object; 25 is one specific property. Both make
        // executeBindings re-evaluate supportsFacebook, since mask 7 covers bits 1 and 2.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 25) {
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
        // With no model, supportsFacebook is taken as false and the container is GONE (8). A model
        // returning true leaves it VISIBLE (0).
        if ((7 & dirtyFlags) != 0) {
            boolean supportsFacebook;
            if (Model != null) {
                supportsFacebook = Model.supportsFacebook();
            } else {
                supportsFacebook = false;
            }
            if ((7 & dirtyFlags) != 0) {
                if (supportsFacebook) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if (!supportsFacebook) {
                container = 8;
            }
        }
        if ((4 & dirtyFlags) != 0) {
            // Bit 4 is set only by invalidateAll, so the click listener is attached once per full
            // invalidation.
            this.container.setOnClickListener(this.mCallback);
        }
        if ((dirtyFlags & 7) != 0) {
            this.container.setVisibility(container);
        }
    }

    @Override
    public final void onItemClick(int position, View v) {
        // Ignores the position and view. Clicks before setModel do nothing because the model is
        // null.
        boolean modelJavaLangObjectNull;
        SignInViewModel Model = this.model;
        if (Model != null) {
            modelJavaLangObjectNull = true;
        } else {
            modelJavaLangObjectNull = false;
        }
        if (modelJavaLangObjectNull) {
            Model.onReauthClicked();
        }
    }
}
