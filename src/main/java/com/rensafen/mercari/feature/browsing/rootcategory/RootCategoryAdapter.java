/*
 * RecyclerView adapter that shows a list of RootCategory as RootCategoryViewHolder rows, binding
 * each position to the same index in the list it was given. The value passed to setImageSize goes
 * to every holder created afterwards as its image margin. Holders created earlier keep the margin
 * they were built with, so the size has to be set before the RecyclerView first creates views.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class RootCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; changes to the list show only after the adapter is notified.
     */
    private List<RootCategory> categories;
    /**
     * Pixel margin for new holders; 0 until setImageSize is called.
     */
    private int imageSize;

    public RootCategoryAdapter(List<RootCategory> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RootCategoryViewHolder.create(parent, imageSize);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RootCategory category = categories.get(position);
        RootCategoryViewHolder holder = (RootCategoryViewHolder) viewHolder;
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * image size is fixed but margin is not
     * therefore give additional margin to fit to any screen size
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }
}
