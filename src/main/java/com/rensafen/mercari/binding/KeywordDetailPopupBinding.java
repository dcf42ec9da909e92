/*
 * Binds a row of five views (a root and a container LinearLayout, title and subtitle TextViews and
 * a PopupButton) to a title, a subtitle and a SavedViewHolder handler held in
 * KeywordPopupBindingBase. setTitle and setHandler store their value, OR one bit into mDirtyFlags
 * under the object lock and request a rebind. executeBindings later takes and clears every pending
 * bit and rewrites only the views whose mask the bits hit. The subtitle line is hidden unless it
 * has text. Clicks on the container and on the menu button reach the handler's onClick and
 * showPopupMenu through two listener objects that are made once and reused.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.rensafen.mercari.ui.PopupButton;

/**
 * Dirty bits are 0x1 for title, 0x4 for handler and 0x8 for a full refresh. The subtitle masks 0xa
 * are hit by the 0x8 from invalidateAll, while the 0x1 and 0x4 set by setTitle and setHandler
 * leave the subtitle view as it is.
 */
public class KeywordDetailPopupBinding extends KeywordPopupBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout mRoot;
    private final android.widget.LinearLayout mContainer;
    private final android.widget.TextView mTitleView;
    private final android.widget.TextView mSubtitleView;
    private final PopupButton mMenuButton;
    // listeners
    private DetailPopupClickListener mPopupClickListener;
    /**
     * Both listeners are created lazily in executeBindings and kept, so a new handler retargets
     * the same two objects instead of allocating new ones.
     */
    private DetailItemClickListener mItemClickListener;
    // bits of the bindings still to be executed
    private long mDirtyFlags = -1L;

    public KeywordDetailPopupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's views into a five-element array, which the private
        // constructor then casts slot by slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private KeywordDetailPopupBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // The slots run root 0, container 1, title 2, subtitle 3, menu button 4. Each cast must
        // match the layout or it throws ClassCastException, and each view's tag is set to null
        // once the view is captured.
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
        // setRootTag ties the root view to this binding, and invalidateAll marks everything dirty
        // so the first pass fills every view and listener.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask in executeBindings(), so it rewrites all views. Setters use 0x1 for
                // title and 0x4 for handler.
                mDirtyFlags = 0x8L;
        }
        // The assignment above replaces pending bits rather than ORing them, which loses nothing
        // because 0x8 already hits every mask. requestRebind schedules the pass instead of running
        // it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the -1L the field starts with, until
            // executeBindings resets it to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            // 0x1 is only in mask 0x9, so this rewrites the title view and leaves the subtitle and
            // the listeners alone.
            mDirtyFlags |= 0x1L;
        }
        // 5 is the id that setVariable routes to setTitle, and 23 is the id it routes to
        // setHandler.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // 0x4 is only in mask 0xc, so just the two click listeners are rebound.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so a setter that runs during
            // this pass leaves a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        java.lang.String subtitle = this.subtitle;
        com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder handler = this.mHandler;
        android.view.View.OnClickListener handlerViewModel = null;
        int subtitleIsEmpty = 0;
        boolean subtitleIsEmptyJavaLangObjectNull = false;
        boolean subtitleIsEmptyJavaLangStringZero = false;
        com.rensafen.mercari.binding.KeywordDetailPopupBinding.DetailPopupClickListener handlerViewModelShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView = null;
        com.rensafen.mercari.binding.KeywordDetailPopupBinding.DetailItemClickListener handlerViewModelOnClickAndroidViewViewAndroidViewView = null;

        // Being non-null is not enough: the length test below must also pass before the subtitle
        // is shown.
        subtitleIsEmptyJavaLangObjectNull = (subtitle) != (null);
        if ((dirtyFlags & 0xaL) != 0) {
            if (subtitleIsEmptyJavaLangObjectNull) {
                dirtyFlags |= 0x20L;
            }
            else {
                dirtyFlags |= 0x10L;
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // With a null handler both listener locals stay null, so the container and the menu
            // button have their listeners removed below.
            if (handler != null) {
                if (mItemClickListener == null) {
                    mItemClickListener = new DetailItemClickListener();
                }
                // For a non-null handler, setHandler returns the listener itself, so the same
                // object is reused with only its target replaced.
                handlerViewModelOnClickAndroidViewViewAndroidViewView = mItemClickListener.setHandler(handler);
                if (mPopupClickListener == null) {
                    mPopupClickListener = new DetailPopupClickListener();
                }
                handlerViewModelShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView = mPopupClickListener.setHandler(handler);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            if (handler != null) {
                handlerViewModel = handlerViewModelOnClickAndroidViewViewAndroidViewView;
            }
        }

        // A null subtitle counts as length 0: null and "" both give false, while "ab" gives 2 > 0,
        // which is true.
        subtitleIsEmptyJavaLangStringZero = ((subtitle != null) ? subtitle.length() : 0) > 0;
        if ((dirtyFlags & 0xaL) != 0) {
            if (subtitleIsEmptyJavaLangObjectNull && subtitleIsEmptyJavaLangStringZero) {
                dirtyFlags |= 0x80L;
            }
            else {
                dirtyFlags |= 0x40L;
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            // Example: subtitle "ab" gives VISIBLE; null or "" gives GONE, so the row collapses
            // rather than keeping an empty line.
            subtitleIsEmpty = ((subtitleIsEmptyJavaLangObjectNull) && (subtitleIsEmptyJavaLangStringZero)) ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        if ((dirtyFlags & 0xcL) != 0) {
            this.mContainer.setOnClickListener(handlerViewModel);
            this.mMenuButton.setOnClickListener(handlerViewModelShowPopupMenuAndroidViewViewAndroidViewViewAndroidViewViewAndroidViewView);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, title);
        }
        // Text and visibility change together, so an emptied subtitle is both cleared and hidden
        // in the same pass.
        if ((dirtyFlags & 0xaL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mSubtitleView, subtitle);
            this.mSubtitleView.setVisibility(subtitleIsEmpty);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, so the caller can tell the variable does not belong to this
        // layout.
        switch (variableId) {
            case 5:
                setTitle((String) variable);
                return true;
            case 23:
                setHandler((com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers 0 observable fields, so there is no field change to react to.
        return false;
    }

    /**
     * Forwards clicks to the handler's showPopupMenu. setHandler returns null for a null handler,
     * so its result can go straight to setOnClickListener.
     */
    public static class DetailPopupClickListener implements android.view.View.OnClickListener{
        private com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder value;
        public DetailPopupClickListener setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // executeBindings calls setHandler only with a non-null handler before it attaches
            // this listener.
            this.value.showPopupMenu(arg0); 
        }
    }
    public static class DetailItemClickListener implements android.view.View.OnClickListener{
        private com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder value;
        public DetailItemClickListener setHandler(com.rensafen.mercari.adapter.SearchKeyWordAdapter.SavedViewHolder value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0); 
        }
    }
}
