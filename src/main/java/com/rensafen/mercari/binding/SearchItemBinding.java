/*
 * Binds a suggestion row (a clickable root LinearLayout with name and subtitle TextViews) to a
 * SearchSection item and a SuggestionViewHolder handler. setHandler and setItem store into the
 * fields of SearchItemBindingBase, set one dirty bit under the lock and request a rebind.
 * executeBindings then clears the bits, reads the item's title and subtitle, and updates only the
 * views whose masks the bits hit. The subtitle is hidden unless it is non-empty. Root clicks go to
 * the handler's onItemClick through one lazily created listener that is reused across rebinds.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.adapter.SearchSuggestionAdapter;
import com.rensafen.mercari.models.search.SearchSection;

/**
 * Dirty bits are 0x1 for handler, 0x2 for item and 0x4 for a full refresh. Mask 0x5 drives the
 * root listener and 0x6 drives the two text views.
 */
public class SearchItemBinding extends SearchItemBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    private ItemHandlerClickListener mClickListener;
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mRoot;
    /**
     * This is slot 1 of the array built by mapBindings; the root is slot 0 and the subtitle view
     * is slot 2.
     */
    private final android.widget.TextView mNameView;
    private final android.widget.TextView mSubtitleView;

    public SearchItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects three views, matching slots 0 to 2 read by the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SearchItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mNameView = (android.widget.TextView) bindings[1];
        this.mNameView.setTag(null);
        this.mSubtitleView = (android.widget.TextView) bindings[2];
        this.mSubtitleView.setTag(null);
        setRootTag(root);
        // Marks all views dirty so that the first pass sets both texts and the listener.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks 0x5 and 0x6, so everything is rewritten; pending setter
                // bits are replaced but nothing is lost.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the starting -1L, means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setHandler(SearchSuggestionAdapter.SuggestionViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // 0x1 hits only mask 0x5, so only the root listener is rebound.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setItem(SearchSection Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x2 hits only mask 0x6, which covers the name, the subtitle and the subtitle's
            // visibility.
            mDirtyFlags |= 0x2L;
        }
        // 26 is the id setVariable routes to setItem, and 23 is the id it routes to setHandler.
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so bits set during the pass wait for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SearchSuggestionAdapter.SuggestionViewHolder handler = this.mHandler;
        SearchSection item = this.mItem;
        java.lang.String itemSubtitle = null;
        android.view.View.OnClickListener handlerViewModel = null;
        boolean itemSubtitleJavaLangObjectNull = false;
        com.rensafen.mercari.binding.SearchItemBinding.ItemHandlerClickListener handlerViewModelOnItemClickAndroidViewViewAndroidViewView = null;
        java.lang.String itemTitle = null;
        int itemSubtitleIsEmpty = 0;
        boolean itemSubtitleIsEmptyJavaLangStringZero = false;

        if ((dirtyFlags & 0x5L) != 0) {
            // A null handler leaves the listener local null, so the root loses its click listener.
            if (handler != null) {
                if (mClickListener == null) {
                    mClickListener = new ItemHandlerClickListener();
                }
                handlerViewModelOnItemClickAndroidViewViewAndroidViewView = mClickListener.setHandler(handler);
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if(handler != null) {
                handlerViewModel = handlerViewModelOnItemClickAndroidViewViewAndroidViewView;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // For a null item both strings stay null, so the name is cleared and the subtitle is
            // hidden.
            if (item != null) {
                // read item.title
                itemTitle = item.getTitle();
                // read item.subtitle
                itemSubtitle = item.getSubtitle();
            }
            itemSubtitleJavaLangObjectNull = (itemSubtitle) != (null);
            if ((dirtyFlags & 0x6L) != 0) {
                if (itemSubtitleJavaLangObjectNull) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
        }

        // Null counts as length 0: a subtitle of null or "" gives false, while "ab" gives true.
        itemSubtitleIsEmptyJavaLangStringZero = ((itemSubtitle != null) ? itemSubtitle.length() : 0) > 0;
        if ((dirtyFlags & 0x6L) != 0) {
            if (itemSubtitleJavaLangObjectNull && itemSubtitleIsEmptyJavaLangStringZero) {
                dirtyFlags |= 0x10L;
            }
            else {
                dirtyFlags |= 0x8L;
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            // Example: subtitle "ab" shows the view; null or "" gives GONE, so the row shrinks to
            // the name line.
            itemSubtitleIsEmpty = ((itemSubtitleJavaLangObjectNull) && (itemSubtitleIsEmptyJavaLangStringZero)) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The whole row is the click target.
            this.mRoot.setOnClickListener(handlerViewModel);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The title and the subtitle come from the same item read, so they always change
            // together.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mNameView, itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleView, itemSubtitle);
            this.mSubtitleView.setVisibility(itemSubtitleIsEmpty);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false to tell the caller that this layout has no such variable.
        switch (variableId) {
            case 23:
                setHandler((SearchSuggestionAdapter.SuggestionViewHolder) variable);
                return true;
            case 26:
                setItem((SearchSection) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (0 in the constructor), so there is nothing to react
        // to.
        return false;
    }

    /**
     * setHandler returns itself for a non-null handler and null otherwise, so its result can go
     * straight to setOnClickListener.
     */
    public static class ItemHandlerClickListener implements android.view.View.OnClickListener{
        private SearchSuggestionAdapter.SuggestionViewHolder value;
        public ItemHandlerClickListener setHandler(SearchSuggestionAdapter.SuggestionViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // executeBindings passes only non-null handlers to setHandler before it attaches this
            // listener.
            this.value.onItemClick(arg0); 
        }
    }
}
