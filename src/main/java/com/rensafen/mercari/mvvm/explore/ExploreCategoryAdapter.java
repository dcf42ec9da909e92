/*
 * Shows a list of ExploreCategory entries, each with its icon and either its localized title or
 * its server name, in one shared row layout. A tap posts the category's raw JSON as a sticky
 * JsonEvent on the default EventBus; ExploreFragment subscribes to that event to open category
 * search results.
 */
package com.rensafen.mercari.mvvm.explore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.binding.CategoryItemBinding;
import com.rensafen.mercari.mvvm.explore.event.JsonEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ExploreCategoryAdapter extends RecyclerView.Adapter {

    private List<ExploreCategory> categories;

    public ExploreCategoryAdapter(List<ExploreCategory> categories) {
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_explore_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExploreCategory category = categories.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.binding.categoryImage.setImageResource(category.iconRes);
        // A titleRes of 0 means the category id was not one of the known ids, so the text falls
        // back to the name from JSON.
        if (category.titleRes > 0) {
            categoryViewHolder.binding.categoryName.setText(category.titleRes);
        } else {
            categoryViewHolder.binding.categoryName.setText(category.name);
        }
        // The lambda captures this position's category, so a recycled holder gets a fresh listener
        // on each bind.
        categoryViewHolder.binding.rootLayout.setOnClickListener(
                listener -> onCategoryClick(category, listener));
    }

    private static void onCategoryClick(ExploreCategory category, View view) {
        // Because the event is sticky, EventBus keeps it and delivers it to a subscriber that
        // registers later; the fragment removes it on receipt so it fires once.
        EventBus.getDefault().postSticky(new JsonEvent(category.json));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CategoryItemBinding binding;

        public CategoryViewHolder(View v) {
            super(v);
            // DataBindingUtil.bind attaches the generated binding to the inflated row, and its
            // views are then reached through the binding fields.
            binding = (CategoryItemBinding) android.databinding.DataBindingUtil.bind(v);
        }
    }
}
