/*
 * Groupie row for a root category; bind only sets a click listener that posts a sticky
 * SelectCategoryEvent with its category and writes no category data into the view. It implements
 * ExpandableItem with an empty setExpandableGroup, so it can head an ExpandableGroup without
 * keeping the group or reacting to expansion.
 */
package com.rensafen.mercari.feature.browsing.category.row;

import android.view.View;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;
import com.rensafen.mercari.feature.browsing.category.CategoryItem;
import com.rensafen.mercari.feature.browsing.category.event.SelectCategoryEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class RootCategoryHolder extends Item implements ExpandableItem {

    private CategoryItem category;

    public RootCategoryHolder(CategoryItem name) {
        super();
        this.category = name;
    }

    @Override
    public int getLayout() {
        return R.layout.row_root_item;
    }

    @Override
    public void setExpandableGroup(ExpandableGroup expandable) {

    }

    @Override
    public void bind(ViewHolder holder, int position) {
        holder.getRoot().setOnClickListener(v -> onClick(v));
    }

    private void onClick(View v) {
        EventBus.getDefault().postSticky(new SelectCategoryEvent(category));
    }
}
