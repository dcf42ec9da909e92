// Stand-in for Groupie 2.x (com.xwray.groupie.ViewHolder), which no registry here serves.
// Holds one row's view and the Item bound to it.
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Item item;

    public ViewHolder(View rootView) {
        super(rootView);
    }

    public void bind(Item item) {
        this.item = item;
    }

    public void unbind() {
        this.item = null;
    }

    public Item getItem() {
        return item;
    }

    public View getRoot() {
        return itemView;
    }
}
