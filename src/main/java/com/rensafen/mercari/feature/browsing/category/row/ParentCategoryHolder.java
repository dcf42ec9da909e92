/*
 * Groupie row for a parent category that is told its ExpandableGroup and holds on to it. bind
 * shows the name and a chevron that is visible only while the group is expanded, and a click posts
 * a sticky ExpandCategoryEvent or CollapseCategoryEvent carrying this row. The group's state
 * changes in this class only through expand() and collapse(), which flip it with onToggleExpanded
 * and update the chevron to match. Both read chevron, so bind must have run first.
 */
package com.rensafen.mercari.feature.browsing.category.row;

import android.view.View;
import android.widget.TextView;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;
import com.rensafen.mercari.feature.browsing.category.CategoryItem;
import com.rensafen.mercari.feature.browsing.category.event.CollapseCategoryEvent;
import com.rensafen.mercari.feature.browsing.category.event.ExpandCategoryEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

/**
 * Row for a parent category. setExpandableGroup must run before binding or clicking, because expandable is
 * only assigned there and both paths dereference it.
 */
public class ParentCategoryHolder extends Item implements ExpandableItem {

    private CategoryItem category;
    private ExpandableGroup expandable;
    /**
     * Chevron of the view most recently bound; with recycled views it points at whatever view bind
     * last saw, and expand and collapse change that view.
     */
    private View chevron;

    public ParentCategoryHolder(CategoryItem category) {
        super();
        this.category = category;
    }

    @Override
    public int getLayout() {
        return R.layout.row_parent_item;
    }

    @Override
    public void setExpandableGroup(ExpandableGroup aExpandable) {
        this.expandable = aExpandable;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        View view = holder.getRoot();

        TextView text = (TextView) view.findViewById(R.id.name);
        text.setText(category.name);

        chevron = view.findViewById(R.id.chevron_up);
        // The chevron mirrors the group's state at bind time: expanded shows it, collapsed hides
        // it.
        int visibility = expandable.isExpanded() ? View.VISIBLE : View.GONE;
        chevron.setVisibility(visibility);
        view.setOnClickListener(v -> onClick(v));
    }

    private void onClick(View v) {
        // toggle
        if (expandable.isExpanded()) {
            // The event carries this holder, whose expand and collapse are the public ways to
            // change the group from outside.
            EventBus.getDefault().postSticky(new ExpandCategoryEvent(this));
        } else {
            EventBus.getDefault().postSticky(new CollapseCategoryEvent(this));
        }
    }

    /**
     * expand() acts only when expandable.isExpanded() is false, and collapse() only when it is true, so
     * repeated calls change nothing.
     */
    public void expand() {
        if (!expandable.isExpanded()) {
            expandable.onToggleExpanded();
            chevron.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of expand: it toggles only from the expanded state and then hides the chevron.
     */
    public void collapse() {
        if (expandable.isExpanded()) {
            expandable.onToggleExpanded();
            chevron.setVisibility(View.GONE);
        }
    }
}
