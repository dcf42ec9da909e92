// Stand-in for Groupie 2.x (com.xwray.groupie.ViewHolder), which no registry here serves.
// Holds one row's view.
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View rootView) {
        super(rootView);
    }

    public View getRoot() {
        return itemView;
    }
}
