/*
 * Binds a trend row (a clickable root LinearLayout with one name TextView) to a SearchSection and
 * a TrendViewHolder held in SearchRowBindingBase. setHandler and setItem store the value, set one
 * dirty bit under the lock and request a rebind. executeBindings then clears the bits, copies the
 * item's title into the name view and points root clicks at the handler's onClick through a single
 * reused listener.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.adapter.SearchKeyWordAdapter;
import com.rensafen.mercari.models.search.SearchSection;

/**
 * Dirty bits are 0x1 for handler, 0x2 for item and 0x4 for a full refresh. Mask 0x5 drives the
 * listener and 0x6 drives the name text.
 */
public class SearchRowBinding extends SearchRowBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    private RowClickListener mClickListener;
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mRoot;
    private final android.widget.TextView mNameView;

    public SearchRowBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has two slots: the root at 0 and the name view at 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SearchRowBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mNameView = (android.widget.TextView) bindings[1];
        this.mNameView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks, so the next pass rewrites both the text and the listener.
                mDirtyFlags = 0x4L;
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
    public void setHandler(SearchKeyWordAdapter.TrendViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // 0x1 reaches only mask 0x5, which rebinds just the root listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setItem(SearchSection Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x2 reaches only mask 0x6, which rewrites just the name text.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so bits set mid-pass are kept
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SearchKeyWordAdapter.TrendViewHolder handler = this.mHandler;
        SearchSection item = this.mItem;
        java.lang.String itemTitle = null;
        com.rensafen.mercari.binding.SearchRowBinding.RowClickListener handlerViewModelOnClickAndroidViewViewAndroidViewView = null;
        android.view.View.OnClickListener handlerViewModel = null;

        if ((dirtyFlags & 0x5L) != 0) {
            // With a null handler the listener local stays null, and the root's click listener is
            // removed below.
            if (handler != null) {
                if (mClickListener == null) {
                    mClickListener = new RowClickListener();
                }
                // Returns the same listener object for each non-null handler, so rebinding only
                // swaps its target.
                handlerViewModelOnClickAndroidViewViewAndroidViewView = mClickListener.setHandler(handler);
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if (handler != null) {
                handlerViewModel = handlerViewModelOnClickAndroidViewViewAndroidViewView;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // A null item leaves itemTitle null, which clears the name view.
            if (item != null) {
                // read item.title
                itemTitle = item.getTitle();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.mRoot.setOnClickListener(handlerViewModel);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mNameView, itemTitle);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 23 and 26 match the ids that setHandler and setItem notify; any other id returns false.
        switch (variableId) {
            case 23:
                setHandler((SearchKeyWordAdapter.TrendViewHolder) variable);
                return true;
            case 26:
                setItem((SearchSection) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (0 in the constructor).
        return false;
    }

    /**
     * setHandler returns null for a null handler and itself otherwise. executeBindings calls it
     * only with a non-null handler, so onClick has a target while this listener is attached.
     */
    public static class RowClickListener implements android.view.View.OnClickListener{
        private SearchKeyWordAdapter.TrendViewHolder value;
        public RowClickListener setHandler(SearchKeyWordAdapter.TrendViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
