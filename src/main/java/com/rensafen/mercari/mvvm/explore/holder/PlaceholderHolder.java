/*
 * Holder for a row that binds no data, so it keeps the inflated view as it is.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View view) {
        super(view);
    }
}
