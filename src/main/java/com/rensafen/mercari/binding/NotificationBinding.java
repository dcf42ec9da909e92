/*
 * Binds a NotificationItem onto the row's thumbnail and three TextViews. setNotificationItem, or
 * setVariable with id 18, stores the item, sets dirty bit 1 and schedules a rebind; invalidateAll
 * sets bit 2 instead. executeBindings takes the flags under the lock, reads every displayed value
 * from the item in one block and writes them all when either bit is set.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.mvvm.notifications.NotificationItem;
import com.rensafen.mercari.ui.RoundedImageView;

public class NotificationBinding extends NotificationBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout contentLayout;
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1L;

    public NotificationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: the root, thumbnail, content layout and three TextViews, all found by binding
        // tag because no IDs are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private NotificationBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RoundedImageView) bindings[1]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );


        // Each captured view's layout tag is cleared, including contentLayout, which has no value
        // bound to it.
        thumb.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        contentLayout = (LinearLayout) bindings[2];
        contentLayout.setTag(null);
        titleText.setTag(null);
        bodyText.setTag(null);
        timeText.setTag(null);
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
    public void setNotificationItem(NotificationItem NotificationItem) {
        this.item = NotificationItem;
        synchronized (this) {
            // OR preserves a bit 2 already pending from invalidateAll.
            mDirtyFlags |= 1L;
        }
        // 18 is the same id that setVariable routes to this setter.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        boolean isThumbOval = false;
        java.lang.String itemTextBody = null;
        java.lang.String itemThumbUrl = null;
        java.lang.String itemTextDate = null;
        android.text.Spanned itemFormatTitle = null;
        java.lang.String itemTextThumbType = null;
        com.rensafen.mercari.mvvm.notifications.NotificationItem item = this.item;
        int timeVisibility = 0;

        // Mask 3 matches either bit. For example, setNotificationItem leaves flags 1, and 1 & 3 =
        // 1, so all values are re-read.
        if ((dirtyFlags & 3) != 0) {






            // A null item leaves the defaults: null strings, visibility 0 (View.VISIBLE) and a
            // non-oval thumbnail. The profile test below is null-safe because equals runs on the
            // literal: photoType "profile" gives an oval thumbnail, and null or any other type
            // does not.
            if (item != null) {
                // read item.message
                itemTextBody = item.message;
                // read item.photoUrl
                itemThumbUrl = item.photoUrl;
                // read item.getHighlightedTitle()
                itemFormatTitle = item.getHighlightedTitle();
                // read item.photoType
                itemTextThumbType = item.photoType;
                // read item.formatCreated()
                itemTextDate = item.formatCreated();
                // read item.getVisibility()
                timeVisibility = item.getVisibility();
            }
            // read "profile".equals(item.photoType)
            isThumbOval = "profile".equals(itemTextThumbType);
        }
        if ((dirtyFlags & 3) != 0) {

            this.thumb.setUrl(itemThumbUrl);
            this.thumb.setOval(isThumbOval);
            TextViewBindingAdapter.setText(this.titleText, itemTextDate);
            TextViewBindingAdapter.setText(this.bodyText, itemTextBody);
            TextViewBindingAdapter.setText(this.timeText, itemFormatTitle);

            // The item's getVisibility result decides whether the time text shows.
            this.timeText.setVisibility(timeVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 18 is accepted, and a value that is not a NotificationItem fails the cast; other
        // ids return false.
        switch (variableId) {
            case 18:
                setNotificationItem((NotificationItem) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
