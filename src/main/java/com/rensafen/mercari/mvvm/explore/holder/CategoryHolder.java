/*
 * Shows a horizontally scrolling list of explore categories inside one row. The constructor wires
 * an ExploreCategoryAdapter to a list it owns. Each bind refills that same list from the row and
 * tells the adapter to redraw.
 */
package com.rensafen.mercari.mvvm.explore.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rensafen.mercari.mvvm.explore.ExploreCategory;
import com.rensafen.mercari.mvvm.explore.ExploreCategoryAdapter;
import com.rensafen.mercari.mvvm.explore.row.CategoryRow;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class CategoryHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by reference with the adapter, so this instance must never be replaced, only cleared
     * and refilled.
     */
    private List<ExploreCategory> categories = new ArrayList<>();
    private final ExploreCategoryAdapter adapter;

    public CategoryHolder(View view) {
        super(view);

        RecyclerView recycler = (RecyclerView)view.findViewById(R.id.explore_category);
        adapter = new ExploreCategoryAdapter(categories);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
    }

    public void bind(Context context, CategoryRow row) {
        // Clearing before adding stops categories from an earlier row staying in a recycled
        // holder.
        categories.clear();
        categories.addAll(row.getCategories());
        adapter.notifyDataSetChanged();
    }
}
