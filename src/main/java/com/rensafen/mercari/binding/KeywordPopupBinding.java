/*
 * Binds a search-history row (a container, query and hint TextViews and a PopupButton) to a query
 * string, an optional hint and a HistoryViewHolder, all kept in inherited fields. Each setter
 * stores its value, sets one dirty bit under the object lock and requests a rebind.
 * executeBindings takes and clears the bits and touches only the views whose mask they hit. The
 * hint line is hidden when it is null or empty. Container and menu-button clicks are routed to the
 * holder's onClick and showPopupMenu through two reusable listener objects.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.ui.PopupButton;

/**
 * Dirty bits are 0x1 for query, 0x2 for hint, 0x4 for item and 0x8 for a full refresh. Mask 0x9
 * drives the query view, 0xa the hint view and 0xc the listeners.
 */
public class KeywordPopupBinding extends SearchKeywordBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout mRoot;
    private final android.widget.LinearLayout mContainer;
    private final android.widget.TextView mTitleView;
    private final android.widget.TextView mSubtitleView;
    private final PopupButton mMenuButton;
    // listeners
    private PopupClickListener mPopupClickListener;
    /**
     * Both listeners are made lazily on the first pass that has a non-null item, then kept, so
     * later items retarget the same objects.
     */
    private ItemClickListener mItemClickListener;
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;

    public KeywordPopupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The array has five slots, cast by index in the private constructor: root, container,
        // query view, hint view, menu button.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private KeywordPopupBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mContainer = (android.widget.LinearLayout) bindings[1];
        this.mContainer.setTag(null);
        this.mTitleView = (android.widget.TextView) bindings[2];
        this.mTitleView.setTag(null);
        this.mSubtitleView = (android.widget.TextView) bindings[3];
        this.mSubtitleView.setTag(null);
        this.mMenuButton = (PopupButton) bindings[4];
        this.mMenuButton.setTag(null);
        setRootTag(root);
        // Marks every view dirty so that the first executeBindings fills them all.
        invalidateAll();
    }
    /**
     * Replaces any pending bits with 0x8, which every mask in executeBindings() includes, so the next pass
     * rewrites every view. The setters use 0x1 for query, 0x2 for hint and 0x4 for item.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the starting -1L, means a pass is pending; only
            // executeBindings sets it back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setQuery(String Query) {
        this.query = Query;
        synchronized(this) {
            // 0x1 hits only mask 0x9, so just the query text is rewritten.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setHint(String Hint) {
        this.hint = Hint;
        synchronized(this) {
            // 0x2 hits only mask 0xa, which updates the hint text and whether the hint shows.
            mDirtyFlags |= 0x2L;
        }
        // 29 is the id setVariable routes to setHint; 5 and 23 likewise match setQuery and
        // setSearchItem.
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setSearchItem(com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder SearchItem) {
        this.item = SearchItem;
        synchronized(this) {
            // 0x4 hits only mask 0xc, so just the two listeners are rebound.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared in one locked step, so a setter running during the
            // pass leaves a bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String query = this.query;
        java.lang.String hint = this.hint;
        com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder item = this.item;
        android.view.View.OnClickListener itemViewModel = null;
        int hintIsEmpty = 0;
        boolean hintIsEmptyJavaLangObjectNull = false;
        boolean hintIsEmptyJavaLangStringZero = false;
        com.rensafen.mercari.binding.KeywordPopupBinding.PopupClickListener itemPopupMenuShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView = null;
        android.view.View.OnClickListener menuClickListener = null;

        hintIsEmptyJavaLangObjectNull = (hint) != (null);
        if ((dirtyFlags & 0xaL) != 0) {
            if (hintIsEmptyJavaLangObjectNull) {
                dirtyFlags |= 0x20L;
            }
            else {
                dirtyFlags |= 0x10L;
            }
        }
        // A null item leaves both listener locals null, so the container and the menu button have
        // their listeners removed.
        if (((dirtyFlags & 0xcL) != 0) && (item != null)) {
            if (mItemClickListener == null) {
                mItemClickListener = new ItemClickListener();
            }
            // For a non-null item, setHandler returns the listener itself, so the same object is
            // reused with a new target.
            itemViewModel = mItemClickListener.setHandler(item);
            if (mPopupClickListener == null) {
                mPopupClickListener = new PopupClickListener();
            }
            itemPopupMenuShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView = mPopupClickListener.setHandler(item);
        }

        // Null counts as length 0: null and "" give false, while "ab" gives true.
        hintIsEmptyJavaLangStringZero = ((hint != null) ? hint.length() : 0) > 0;
        if ((dirtyFlags & 0xaL) != 0) {
            if (hintIsEmptyJavaLangObjectNull && hintIsEmptyJavaLangStringZero) {
                dirtyFlags |= 0x80L;
            }
            else {
                dirtyFlags |= 0x40L;
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            // Example: hint "ab" makes the hint view VISIBLE; null or "" makes it GONE, so no
            // blank line is left.
            hintIsEmpty = ((hintIsEmptyJavaLangObjectNull) && (hintIsEmptyJavaLangStringZero)) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // This stays null when the item is null, because the block above then never assigns
            // the popup listener.
            menuClickListener = itemPopupMenuShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView;
        }

        if ((dirtyFlags & 0xcL) != 0) {
            this.mContainer.setOnClickListener(itemViewModel);
            this.mMenuButton.setOnClickListener(menuClickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The query string is shown in the view captured as the title.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, query);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleView, hint);
            // Visibility follows the same mask as the text, so a cleared hint is also hidden.
            this.mSubtitleView.setVisibility(hintIsEmpty);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false to signal that the variable is not part of this layout.
        switch (variableId) {
            case 5:
                setQuery((String) variable);
                return true;
            case 29:
                setHint((String) variable);
                return true;
            case 23:
                setSearchItem((com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so nothing changes here.
        return false;
    }

    /**
     * setHandler returns null for a null item, so its result can go straight to
     * setOnClickListener; otherwise it returns itself.
     */
    public static class PopupClickListener implements android.view.View.OnClickListener{
        private com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder value;
        public PopupClickListener setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // executeBindings passes only non-null items to setHandler before it attaches this
            // listener.
            this.value.showPopupMenu(arg0); 
        }
    }
    /**
     * Sends container clicks to the item's onClick and is reused in the same way as
     * PopupClickListener.
     */
    public static class ItemClickListener implements android.view.View.OnClickListener{
        private com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder value;
        public ItemClickListener setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.HistoryViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
