/*
 * Groupie list row for a child category. bind fills the name text of row_child_item and installs a
 * click listener that posts a sticky SelectCategoryEvent for the held category. With seeAll set,
 * the text shows the category_see_all string instead of the name, but a click still carries the
 * same category, so the see-all row and a normal row select the same item.
 */
package com.rensafen.mercari.feature.browsing.category.row;

import android.view.View;
import android.widget.TextView;

import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;
import com.rensafen.mercari.feature.browsing.category.CategoryItem;
import com.rensafen.mercari.feature.browsing.category.event.SelectCategoryEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ChildCategoryHolder extends Item {

    private CategoryItem category;
    /**
     * When true, bind shows the see-all label; the one-argument constructor leaves it false.
     */
    private boolean seeAll;

    public ChildCategoryHolder(CategoryItem name) {
        this(name, false);
    }

    public ChildCategoryHolder(CategoryItem name, boolean seeAll) {
        super();
        this.category = name;
        this.seeAll = seeAll;
    }

    @Override
    public int getLayout() {
        return R.layout.row_child_item;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        View view = holder.getRoot();
        TextView text = (TextView) view.findViewById(R.id.name);
        if (seeAll) {
            text.setText(R.string.category_see_all);
        } else {
            text.setText(category.name);
        }

        view.setOnClickListener(v -> onClick(v));
    }

    private void onClick(View v) {
        // postSticky keeps this event for subscribers that register after the click, and a later
        // SelectCategoryEvent replaces it.
        EventBus.getDefault().postSticky(new SelectCategoryEvent(category));
    }
}
