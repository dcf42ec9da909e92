package com.rensafen.mercari.feature.homefilter.adapter;

import android.widget.TextView;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;

import uk.mercariapp.mercari.R;

public class FilterHeaderItem extends Item implements b_2 {
  String title;
  public FilterHeaderItem(String title) {
    this.title = title;
  }

  /**
   * Left empty because the header keeps no expandable and only shows its title.
   */
  @Override public void a(a_2 expandable) {}

  @Override public void a(ViewHolder holder, int position) {
    TextView titleView = (TextView) holder.c().findViewById(R.id.header_title);
    titleView.setText(this.title);
  }

  @Override public int a() {
    return R.layout.row_filter_header;
  }
}
