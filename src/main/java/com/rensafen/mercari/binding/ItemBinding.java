/*
 * Binds an Item and a click listener to a layout. The title TextView shows the item's formatted
 * price, the CachedImageView shows the thumbnail URL, and the root FrameLayout receives clicks.
 * Construction maps three views, clears their layout tags and calls invalidateAll. executeBindings
 * then takes and clears the dirty bits under the lock and applies only the groups whose bits are
 * set. Clicks pass through one ClickListenerWrapper, created when first needed.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

public class ItemBinding extends ItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout rootFrame;
    private ClickListenerWrapper mClickListener;
    /**
     * Bit 1 guards the item values, bit 2 the click listener, and bit 4 (set by invalidateAll)
     * guards both, as the masks 5 and 6 in executeBindings show.
     */
    private long mDirtyFlags = -1L;

    public ItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (CachedImageView) bindings[1]
        );


        titleText.setTag(null);
        rootFrame = (FrameLayout) bindings[0];
        rootFrame.setTag(null);
        thumb.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4L;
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and zeroed under the lock, so a change made during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        com.rensafen.mercari.models.Item item = this.item;
        java.lang.String itemPriceText = null;
        java.lang.String itemThumbnailUrl = null;
        android.view.View.OnClickListener clickListener = this.clickListener;
        android.view.View.OnClickListener clickListenerRootFrameAndroidViewViewOnClickListener = null;

        // Mask 5 is bit 1 or bit 4. For example, after invalidateAll the flags are 4, and 4 & 5 =
        // 4, so price and thumbnail URL are read again. With a null item both stay null and the
        // views are cleared.
        if ((dirtyFlags & 5L) != 0) {


            if (item != null) {
                // read item.getFormattedPrice()
                itemPriceText = item.getFormattedPrice();
                // read item.getThumbnailUrl()
                itemThumbnailUrl = item.getThumbnailUrl();
            }
        }
        if ((dirtyFlags & 6L) != 0) {



            // A null listener sets a null click handler on the root, and no wrapper is involved.
            if (clickListener == null) {
                clickListenerRootFrameAndroidViewViewOnClickListener = null;
            } else {
                // The wrapper is created once and reused, so rebinding with a new listener only
                // swaps its target.
                if (mClickListener == null) {
                    mClickListener = new ClickListenerWrapper();
                }
                clickListenerRootFrameAndroidViewViewOnClickListener = mClickListener.setListener(clickListener);
            }
        }
        if ((dirtyFlags & 6L) != 0) {
            this.rootFrame.setOnClickListener(clickListenerRootFrameAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 5L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, itemPriceText);
            this.thumb.setUrl(itemThumbnailUrl);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // Forwards clicks to the bound listener; setListener returns null when no listener is bound
    public static class ClickListenerWrapper implements View.OnClickListener {
        private View.OnClickListener listener;

        public ClickListenerWrapper setListener(View.OnClickListener listener) {
            this.listener = listener;
            // Returning this only for a non-null listener lets the caller either install the
            // wrapper or clear the handler from one expression.
            return listener == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.listener.onClick(arg0);
        }
    }
}
