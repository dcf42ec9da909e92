// Stand-in for Groupie 2.x (com.xwray.groupie.Item), which no registry here serves.
// One adapter row: names its layout (also its view type) and binds data into a ViewHolder.
package com.xwray.groupie;

import android.view.View;

public abstract class Item<VH extends ViewHolder> implements Group {
    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new ViewHolder(itemView);
    }

    public int getViewType() {
        return getLayout();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Wanted item at position " + position + " but an Item is a Group of size 1");
        }
        return this;
    }

    @Override
    public int getPosition(Item item) {
        return this == item ? 0 : -1;
    }

    /** An Item's single row never changes on its own here, so there is nothing to report. */
    @Override
    public void registerGroupDataObserver(GroupDataObserver groupDataObserver) {
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver groupDataObserver) {
    }
}
