/*
 * Shows an ItemCondition's name and optional subtitle. setCondition, or setVariable with id 17,
 * stores the condition, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit
 * 0x2. executeBindings takes and clears the flags and, when either bit is set, writes both texts
 * and shows or removes the subtitle view according to whether a subtitle exists.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.ItemCondition;

public class ItemConditionBindingImpl extends ItemConditionBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id table, all three slots come from binding tags (root 0, name 1 and sub-title
        // 2), so the constructor clears every one of those tags.
        sViewsWithIds = null;
    }
    
    // views
    private final LinearLayout rootLayout;

    public ItemConditionBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemConditionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.subTitleView.setTag(null);
        this.nameView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Requests the first pass, which, with no condition set, writes null to both texts and
        // sets the sub-title view to GONE.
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
     * The condition is stored before bit 0x1 is set under the shared lock, so the pass that clears
     * the bit reads the new value; 17 is also the id setVariable routes here.
     */
    @Override
    public void setCondition(ItemCondition Condition) {
        this.condition = Condition;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 17:
                setCondition((ItemCondition) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Example: a condition with a name and a null subTitle gives the name, null sub-title text and
     * GONE; a non-null subTitle gives VISIBLE. A null condition leaves both strings null, so it is
     * shown like a condition without a subtitle.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String conditionName = null;
        com.rensafen.mercari.models.ItemCondition condition = this.condition;
        java.lang.String conditionSubTitle = null;
        int conditionSubTitleVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                if (condition != null) {
                    // read condition.name
                    conditionName = condition.name;
                    // read condition.subTitle
                    conditionSubTitle = condition.subTitle;
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(conditionSubTitle == null) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // the subtitle is hidden when there is none
                conditionSubTitleVisibility = ((conditionSubTitle) == null) ? (View.GONE) : (View.VISIBLE);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.subTitleView, conditionSubTitle);
            this.subTitleView.setVisibility(conditionSubTitleVisibility);
            TextViewBindingAdapter.setText(this.nameView, conditionName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
