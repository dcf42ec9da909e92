/*
 * Shows a plain section title row in a Groupie list. bind only sets the title text, and the header
 * never expands or collapses.
 */
package com.rensafen.mercari.feature.homefilter.adapter;

import android.widget.TextView;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;

import uk.mercariapp.mercari.R;

public class FilterHeaderItem extends Item implements ExpandableItem {
  String title;
  public FilterHeaderItem(String title) {
    this.title = title;
  }

  /**
   * The group passed in is not kept, so clicks on this row do nothing.
   */
  @Override public void setExpandableGroup(ExpandableGroup expandable) {}

  @Override public void bind(ViewHolder holder, int position) {
    TextView titleView = (TextView) holder.getRoot().findViewById(R.id.header_title);
    titleView.setText(this.title);
  }

  @Override public int getLayout() {
    return R.layout.row_filter_header;
  }
}
