/*
 * Binds the shared list of related items to RelatedItemViewHolder rows and hands each row the
 * listener for item taps and like taps.
 */
package com.rensafen.mercari.feature.relateditem;

import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class RelatedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the view model fills, so item count and binding always see its
     * current contents; the owner must call the notify methods after it changes.
     */
    private ObservableArrayList<RelatedItem> items;
    private RelatedItemListener listener;

    public RelatedItemAdapter(ObservableArrayList<RelatedItem> items, RelatedItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RelatedItemViewHolder.create(parent, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RelatedItemViewHolder) {
            ((RelatedItemViewHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
