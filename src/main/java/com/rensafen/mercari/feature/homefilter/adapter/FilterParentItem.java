package com.rensafen.mercari.feature.homefilter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;

import uk.mercariapp.mercari.R;

public class FilterParentItem extends Item implements b_2 {
  private String title;
  private ImageView chevron;
  private a_2 expandable;

  public FilterParentItem(String title) {
    this.title = title;
  }

  @Override public void a(ViewHolder holder, int position) {

    View rootView = holder.c();

    TextView titleView = (TextView) rootView.findViewById(R.id.filter_title);
    titleView.setText(this.title);

    // chevron icon
    this.chevron = (ImageView) rootView.findViewById(R.id.filter_chevron);
    // Set on every bind so the icon matches expandable.a() at that moment.
    updateChevron();

    rootView.setOnClickListener(this::onRowClicked);
  }

  private void onRowClicked(View v) {
    // Needs a(a_2) to have been called first, since expandable is null until then.
    this.expandable.c();
    updateChevron();
  }

  @Override public int a() {
    return R.layout.row_filter_parent;
  }

  @Override public void a(a_2 expandable) {
    this.expandable = expandable;
  }

  /**
   * Shows the down chevron when no expandable is set. Call this only after a bind, because chevron
   * is null before.
   */
  public void updateChevron() {
    if (this.expandable != null && this.expandable.a()) {
      this.chevron.setImageResource(R.drawable.ic_chevron_up);
    } else {
      this.chevron.setImageResource(R.drawable.ic_chevron_down);
    }
  }
}
