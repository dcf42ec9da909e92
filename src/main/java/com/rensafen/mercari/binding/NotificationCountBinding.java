/*
 * Binds a NotificationBadgeViewModel's count to a badge TextView over an image. setModel sets
 * dirty bit 2, a change of the observed count field sets bit 1, and invalidateAll sets bit 4;
 * executeBindings does its work when any of these (mask 7) is set. Each pass re-registers local
 * field 0 on model.count, so replacing the model moves the observer to the new field. It then sets
 * the badge's text, background and visibility from the count.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;

import uk.mercariapp.mercari.R;

public class NotificationCountBinding extends ActionbarIconNotificationsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout imageContainer;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_main, 2);
    }

    public NotificationCountBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: 0 is the root FrameLayout, 1 the badge text, and 2 img_main from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private NotificationCountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the count ObservableField registered in executeBindings.
        super(bindingComponent, root, 1,
                (TextView) bindings[1],
                (ImageView) bindings[2]);
        this.mDirtyFlags = -1L;
        this.badgeText.setTag(null);
        this.imageContainer = (FrameLayout) bindings[0];
        this.imageContainer.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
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
    public void setModel(NotificationBadgeViewModel model) {
        this.notificationModel = model;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        // 30 is the same id setVariable accepts for the model.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 30:
                setModel((NotificationBadgeViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeModelCountValue((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelCountValue(ObservableField<Integer> modelCountValue, int fieldId) {
        // Only fieldId 0 marks bit 1 and returns true; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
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
        NotificationBadgeViewModel model = this.notificationModel;
        String stringModelCountValue = null;
        int badgeVisibility = 0;
        long modelDirtyFlags = dirtyFlags & 7;
        Drawable badgeBackground;
        if (modelDirtyFlags != 0) {
            ObservableField<Integer> modelCountValue;
            if (model != null) {
                modelCountValue = model.count;
            } else {
                modelCountValue = null;
            }
            // Passing null when there is no model drops the observer on any earlier count field.
            updateRegistration(0, modelCountValue);

            // safeUnbox turns a null field or a null value into 0, so a missing model shows the
            // same as a zero count.
            int count = ViewDataBinding.safeUnbox(modelCountValue != null ? modelCountValue.get() : null);
            stringModelCountValue = String.valueOf(count);
            boolean countUnderTen = count < 10;
            boolean countIsZero = count == 0;

            if (modelDirtyFlags != 0) {
                if (countUnderTen) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            if ((dirtyFlags & 7) != 0) {
                if (countIsZero) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }

            // round badge for single digits, rectangular one otherwise
            int backgroundRes;
            if (countUnderTen) {
                backgroundRes = R.drawable.bg_actionbar_count;
            } else {
                backgroundRes = R.drawable.bg_actionbar_count_rectangle;
            }
            badgeBackground = getDrawableFromResource(this.badgeText, backgroundRes);
            // Visibility 8 (View.GONE) hides the badge at zero; any other count, negative ones
            // included, leaves it at 0 (View.VISIBLE). For example, 0 gives text "0", a round
            // background and a hidden badge; 7 gives a round, visible badge; 12 gives a
            // rectangular, visible badge.
            if (countIsZero) {
                badgeVisibility = 8;
            }
        } else {
            badgeBackground = null;
        }
        if ((dirtyFlags & 7) != 0) {
            // The three badge updates run only when bit 1, 2 or 4 was set; otherwise
            // badgeBackground is null and nothing is applied.
            ViewBindingAdapter.setBackground(this.badgeText, badgeBackground);
            TextViewBindingAdapter.setText(this.badgeText, stringModelCountValue);
            this.badgeText.setVisibility(badgeVisibility);
        }
    }
}
