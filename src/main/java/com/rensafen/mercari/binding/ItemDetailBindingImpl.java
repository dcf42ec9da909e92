/*
 * Builds the chat screen's binding by walking the inflated layout once and giving ChatBinding
 * typed references to twenty views, from the toolbar and item summary to the chat list, offer
 * controls, quick answers, message form and invalid-state area. The root linear layout stays
 * private to this class. setVariable and onFieldChange accept nothing, so the dirty flags only
 * mark a pass requested by invalidateAll.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.text.emoji.widget.EmojiAppCompatEditText;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensafen.mercari.ui.CachedImageView;

import uk.mercariapp.mercari.R;

/**
 * Locates the chat screen's views by id only. There is no data variable, so a binding pass writes
 * nothing to them.
 */
public class ItemDetailBindingImpl extends ChatBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id gets its own slot from 1 to 20, and slot 0 is the root, found by its binding tag
        // instead; adding a view means a new entry here, a larger slot count and a new constructor
        // argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.item_info_area, 2);
        sViewsWithIds.put(R.id.item_image, 3);
        sViewsWithIds.put(R.id.item_name, 4);
        sViewsWithIds.put(R.id.item_price, 5);
        sViewsWithIds.put(R.id.chat_area, 6);
        sViewsWithIds.put(R.id.status_label, 7);
        sViewsWithIds.put(R.id.chat_view_area, 8);
        sViewsWithIds.put(R.id.chat_view, 9);
        sViewsWithIds.put(R.id.offer_notifications_area, 10);
        sViewsWithIds.put(R.id.offer_button, 11);
        sViewsWithIds.put(R.id.offer_text, 12);
        sViewsWithIds.put(R.id.quick_answer_area, 13);
        sViewsWithIds.put(R.id.quick_answers_view, 14);
        sViewsWithIds.put(R.id.message_area, 15);
        sViewsWithIds.put(R.id.message_form, 16);
        sViewsWithIds.put(R.id.button_post, 17);
        sViewsWithIds.put(R.id.invalid_scree_area, 18);
        sViewsWithIds.put(R.id.invalid_icon, 19);
        sViewsWithIds.put(R.id.invalid_message, 20);
    }
    
    // views
    private final LinearLayout rootLayout;

    public ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 21 is the slot count (the root plus the twenty ids) and must stay one more than the
        // highest slot number in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ChatBinding's parameter order, not slot order, so slot 17
        // (R.id.button_post) comes first. Each cast must match the layout's view type or inflation
        // throws ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[17]
            , (LinearLayout) bindings[6]
            , (RecyclerView) bindings[9]
            , (SwipeRefreshLayout) bindings[8]
            , (ImageView) bindings[19]
            , (TextView) bindings[20]
            , (RelativeLayout) bindings[18]
            , (CachedImageView) bindings[3]
            , (LinearLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[15]
            , (EmojiAppCompatEditText) bindings[16]
            , (Button) bindings[11]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[12]
            , (RelativeLayout) bindings[13]
            , (RecyclerView) bindings[14]
            , (TextView) bindings[7]
            , (Toolbar) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // The root alone was found by tag, so only its tag is cleared; setRootTag then records
        // this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x1 is the only flag used; hasPendingBindings reports true from here until
     * executeBindings zeroes it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
     * Every variable id is refused with false, so setting a layout variable through this binding
     * has no effect.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reading and zeroing under the same lock as invalidateAll means a request made during the
     * pass stays set for the next one rather than being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
