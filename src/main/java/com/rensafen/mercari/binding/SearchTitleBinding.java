/*
 * Binds a section header whose root LinearLayout forwards clicks to a MoreViewHolder's
 * onToggleClick. The only variable is the handler: setHandler stores it, sets bit 0x1 under the
 * lock and requests a rebind, and executeBindings then attaches or clears the root's listener. The
 * title TextView is captured by id and exposed through SearchTitleBindingBase; nothing in this
 * binding writes its text.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.facebook.R;

public class SearchTitleBinding extends SearchTitleBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the title view's id to slot 1, so mapBindings captures that view by id rather than by a
     * binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
    }
    // listeners
    private TitleClickListener mClickListener;
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mRoot;

    public SearchTitleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has two slots: the root LinearLayout at 0 and the title TextView at 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SearchTitleBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]);
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is inside mask 0x3, so the first pass attaches the listener.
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

    @Override
    public void setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.MoreViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Sets bit 0x1, the other half of mask 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.rensafen.mercari.binding.SearchTitleBinding.TitleClickListener handlerViewModelOnToggleClickAndroidViewViewAndroidViewView = null;
        com.rensafen.mercari.adapter.SearchKeyWordAdapter.MoreViewHolder handler = this.mHandler;

        // For a null handler the local stays null, and the root's click listener is removed below.
        if (((dirtyFlags & 0x3L) != 0) && (handler != null)) {
            if (mClickListener == null) {
                mClickListener = new TitleClickListener();
            }
            handlerViewModelOnToggleClickAndroidViewViewAndroidViewView = mClickListener.setHandler(handler);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.mRoot.setOnClickListener(handlerViewModelOnToggleClickAndroidViewViewAndroidViewView);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 23 is the id that setHandler notifies; any other id returns false.
        switch (variableId) {
            case 23:
                setHandler((com.rensafen.mercari.adapter.SearchKeyWordAdapter.MoreViewHolder) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * setHandler returns itself for a non-null handler and null otherwise. executeBindings uses it
     * only for non-null handlers, so onToggleClick has a target whenever this listener is
     * attached.
     */
    public static class TitleClickListener implements android.view.View.OnClickListener{
        private com.rensafen.mercari.adapter.SearchKeyWordAdapter.MoreViewHolder value;
        public TitleClickListener setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.MoreViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onToggleClick(arg0); 
        }
    }
}
