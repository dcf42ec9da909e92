/*
 * Binds a NotificationsViewModel to a list screen with an empty-state layout. Dirty bits are 1 for
 * an emptyVisibility change, 2 for an items change, 4 for setModel and 8 for invalidateAll.
 * executeBindings splits them with mask 13 for the empty layout and mask 14 for the list, so a
 * change to one observable refreshes only its own view. Each pass re-registers the two observables
 * on the current model, then sets the empty layout's visibility and the list's visibility and
 * hands the items to NotificationsFragment.bindList.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensafen.mercari.mvvm.notifications.NotificationRow;
import com.rensafen.mercari.mvvm.notifications.NotificationsFragment;
import com.rensafen.mercari.mvvm.notifications.NotificationsViewModel;

import uk.mercariapp.mercari.R;

/**
 * Observes model.emptyVisibility as local field 0 and model.items as local field 1.
 */
public class NotificationsBinding extends NotificationsListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrow, 3);
    }

    public NotificationsBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: 0 is the root LinearLayout, 1 the RecyclerView, 2 the empty layout, and 3
        // the arrow from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NotificationsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2,
                (ImageView) bindings[3],
                (LinearLayout) bindings[2],
                (RecyclerView) bindings[1]);
        this.mDirtyFlags = -1L;
        this.emptyLayout.setTag(null);
        // The root is kept only in this class; the arrow gets no bound values, so its tag is left
        // as is.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.notificationsList.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is inside both masks 13 and 14, so a full invalidation refreshes both views.
            mDirtyFlags = 8;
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
    public void setModel(NotificationsViewModel model) {
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 4;
        }
        // 30 is the id setVariable accepts for the model; OR-ing bit 4 keeps any pending
        // field-change bits.
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 30:
                setModel((NotificationsViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each handler marks its own bit for fieldId 0 only: onChangeModelUnreadCount sets bit 1,
        // which feeds the empty layout, and onChangeModelNotifications sets bit 2, which feeds the
        // list.
        switch (localFieldId) {
            case 0:
                return onChangeModelUnreadCount((ObservableInt) object, fieldId);
            case 1:
                return onChangeModelNotifications((ObservableArrayList<NotificationRow>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelUnreadCount(ObservableInt modelUnreadCount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelNotifications(ObservableArrayList<NotificationRow> modelNotifications, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2;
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
        NotificationsViewModel model = this.model;
        ObservableArrayList<NotificationRow> modelNotifications = null;
        int notificationsListVisibility = 0;
        int modelEmptyVisibility;

        if ((dirtyFlags & 15) != 0) {
            // 13 = 1 | 4 | 8: the emptyVisibility value changed, the model was replaced, or
            // everything was invalidated.
            if ((dirtyFlags & 13) != 0) {
                ObservableInt modelUnreadCount;
                if (model != null) {
                    modelUnreadCount = model.emptyVisibility;
                } else {
                    modelUnreadCount = null;
                }
                updateRegistration(0, modelUnreadCount);

                // The stored int is passed straight to setVisibility; with no model, the empty
                // layout gets 0 (View.VISIBLE).
                if (modelUnreadCount != null) {
                    modelEmptyVisibility = modelUnreadCount.get();
                } else {
                    modelEmptyVisibility = 0;
                }
            } else {
                modelEmptyVisibility = 0;
            }
            // 14 = 2 | 4 | 8: the item list changed, the model was replaced, or everything was
            // invalidated.
            long notificationsDirtyFlags = dirtyFlags & 14;
            if (notificationsDirtyFlags != 0) {
                if (model != null) {
                    modelNotifications = model.items;
                }
                updateRegistration(1, modelNotifications);

                boolean modelNotificationsIsEmpty;
                // A null list counts as not empty, so the RecyclerView stays visible; only a
                // present but empty list hides it with 8 (View.GONE).
                if (modelNotifications != null) {
                    modelNotificationsIsEmpty = modelNotifications.isEmpty();
                } else {
                    modelNotificationsIsEmpty = false;
                }
                if (notificationsDirtyFlags != 0) {
                    if (modelNotificationsIsEmpty) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                if (modelNotificationsIsEmpty) {
                    notificationsListVisibility = 8;
                }
            }
        } else {
            modelEmptyVisibility = 0;
        }
        if ((dirtyFlags & 13) != 0) {
            this.emptyLayout.setVisibility(modelEmptyVisibility);
        }
        if ((dirtyFlags & 14) != 0) {
            this.notificationsList.setVisibility(notificationsListVisibility);
            // bindList gets the current list, or null when there is no model.
            NotificationsFragment.bindList(this.notificationsList, modelNotifications);
        }
    }
}
