/*
 * Binds one String onto a TextView inside a root LinearLayout. setText, or setVariable with id 32,
 * stores the value, sets dirty bit 1, notifies property 32 and schedules a rebind; invalidateAll
 * sets bit 2. executeBindings writes the stored text whenever either bit is set.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextBinding extends TextBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout rootLayout;
    private final TextView textView;
    private long mDirtyFlags = -1L;

    public TextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots, the root and the TextView, both found by binding tag because no IDs are
        // mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private TextBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        textView = (TextView) bindings[1];
        textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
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
    public void setText(String Text) {
        // The field is written before the flag is set, so the pass the flag triggers reads the new
        // value.
        this.text = Text;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String textString = this.text;

        // Mask 3 matches bit 1 or bit 2: setText yields 1 and invalidateAll yields 2, and both
        // rewrite the text. A null text is passed to the adapter unchanged.
        if ((dirtyFlags & 3) != 0) {



            TextViewBindingAdapter.setText(this.textView, textString);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 32 matches the id setText reports; a value that is not a String fails the cast.
        switch (variableId) {
            case 32:
                setText((String) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
