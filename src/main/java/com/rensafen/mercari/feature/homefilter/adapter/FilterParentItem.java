/*
 * Heads a collapsible Groupie group with a title and a chevron. setExpandableGroup stores the
 * group, and a click toggles that group's expansion. The chevron is then redrawn to match. The
 * stored group is read by both the click handler and updateChevron.
 */
package com.rensafen.mercari.feature.homefilter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;

import uk.mercariapp.mercari.R;

public class FilterParentItem extends Item implements ExpandableItem {
  private String title;
  /**
   * Set in bind, and updateChevron uses it, so calling that method before the first bind fails on
   * a null view.
   */
  private ImageView chevron;
  private ExpandableGroup expandable;

  public FilterParentItem(String title) {
    this.title = title;
  }

  @Override public void bind(ViewHolder holder, int position) {

    View rootView = holder.getRoot();

    TextView titleView = (TextView) rootView.findViewById(R.id.filter_title);
    titleView.setText(this.title);

    // chevron icon
    this.chevron = (ImageView) rootView.findViewById(R.id.filter_chevron);
    // Set on every bind so the icon matches expandable.isExpanded() at that moment.
    updateChevron();

    rootView.setOnClickListener(this::onRowClicked);
  }

  private void onRowClicked(View v) {
    // Needs setExpandableGroup to have been called first, since expandable is null until then.
    this.expandable.onToggleExpanded();
    updateChevron();
  }

  @Override public int getLayout() {
    return R.layout.row_filter_parent;
  }

  @Override public void setExpandableGroup(ExpandableGroup expandable) {
    this.expandable = expandable;
  }

  public void updateChevron() {
    // A group that is missing counts as collapsed, so the down chevron is shown.
    if (this.expandable != null && this.expandable.isExpanded()) {
      this.chevron.setImageResource(R.drawable.ic_chevron_up);
    } else {
      this.chevron.setImageResource(R.drawable.ic_chevron_down);
    }
  }
}
