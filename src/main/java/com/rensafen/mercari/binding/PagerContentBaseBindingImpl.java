/*
 * Binds a title, an icon and a text to a pager page and hides a view when its value is absent or
 * empty. Each setter stores its value, marks its own dirty bit and requests a rebind;
 * invalidateAll sets bit 8, which belongs to every mask. executeBindings tests masks 9, 10 and 12,
 * so only the views whose value changed are updated, each with its content and its visibility.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

public class PagerContentBaseBindingImpl extends PagerContentBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pager_content_layout, 4);
    }

    public PagerContentBaseBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: 0 is the root, 1 the icon, 2 the title, 3 the text, and 4
        // pager_content_layout from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PagerContentBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[0],
                (ImageView) bindings[1],
                (FrameLayout) bindings[4],
                (TextView) bindings[3],
                (TextView) bindings[2]);
        this.mDirtyFlags = -1L;
        // pagerContentLayout gets no bound values, so its tag is left as is.
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        this.textView.setTag(null);
        this.titleView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    public boolean setVariable(int variableId, Object variable) {
        // Ids map to title 5, icon 2 and text 10; each is the same id its setter passes to
        // notifyPropertyChanged.
        switch (variableId) {
            case 5:
                setTitle((String) variable);
                return true;
            case 2:
                setIcon((Drawable) variable);
                return true;
            case 10:
                setText((String) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setText(String text) {
        this.text = text;
        synchronized (this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Bits are snapshot and cleared under the lock, so a setter called during binding sets a
        // fresh bit for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = this.title;
        Drawable icon = this.icon;
        String text = this.text;
        int intTitleVisibility;
        int intIconVisibility;
        int intTextVisibility = 0;

        // Masks: 9 for the title (bits 1 and 8), 10 for the icon (bits 2 and 8), and 12 for the
        // text (bits 4 and 8).
        long title_2 = dirtyFlags & 9;
        if (title_2 != 0) {
            // a null title still counts as visible
            boolean titleVisible = title != null ? !title.isEmpty() : true;
            if (title_2 != 0) {
                if (titleVisible) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            // Example: title "Hello" or null gives 0 (View.VISIBLE), and "" gives 8 (View.GONE).
            intTitleVisibility = titleVisible ? 0 : 8;
        } else {
            intTitleVisibility = 0;
        }
        long icon_2 = dirtyFlags & 10;
        if (icon_2 != 0) {
            boolean boolIcon = icon != null;
            if (icon_2 != 0) {
                if (boolIcon) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            // Only a null icon hides the icon view; any drawable shows it.
            intIconVisibility = boolIcon ? 0 : 8;
        } else {
            intIconVisibility = 0;
        }
        long text_2 = dirtyFlags & 12;
        if (text_2 != 0) {
            // A null text stays visible; only "" is hidden, so intTextVisibility otherwise keeps
            // its initial 0.
            boolean textIsEmpty = text != null ? text.isEmpty() : false;
            if (text_2 != 0) {
                if (!textIsEmpty) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if (textIsEmpty) {
                intTextVisibility = 8;
            }
        }
        // Content and visibility are set together for each view, so a view whose bits are clear
        // keeps both as they were.
        if ((dirtyFlags & 10) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconView, icon);
            this.iconView.setVisibility(intIconVisibility);
        }
        if ((dirtyFlags & 12) != 0) {
            TextViewBindingAdapter.setText(this.textView, text);
            this.textView.setVisibility(intTextVisibility);
        }
        if ((dirtyFlags & 9) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
            this.titleView.setVisibility(intTitleVisibility);
        }
    }
}
