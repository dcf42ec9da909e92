/*
 * Shows one filter option as a checkable row in a Groupie list. bind writes the option name, a
 * tinted check mark and the stored checked state into the view. A click toggles the view, copies
 * the result back into the field, then posts a FilterCheckEvent on the default EventBus. reset
 * clears the state, and also the view once one has been bound.
 */
package com.rensafen.mercari.feature.homefilter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckedTextView;

import com.xwray.groupie.Item;
import com.xwray.groupie.ViewHolder;
import com.rensafen.mercari.feature.homefilter.events.FilterCheckEvent;
import com.rensafen.mercari.feature.homefilter.model.FilterOption;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class FilterChildItem extends Item {

  /**
   * Keeps the checked state across rebinds: bind copies it into the view and clicks copy it back.
   */
  private boolean checked;
  /**
   * Null until the first bind, which is why reset checks it before use.
   */
  private CheckedTextView filterNameView;
  private FilterOption option;

  public FilterChildItem(FilterOption option, boolean checked) {
    this.option = option;
    this.checked = checked;
  }

  @Override public void bind(ViewHolder holder, int position) {

    View rootView = holder.getRoot();
    Context context = rootView.getContext();

    filterNameView = (CheckedTextView) rootView.findViewById(R.id.filter_name);
    filterNameView.setText(option.name);
    // tint the check mark with the filter check box colors
    Drawable drawable = ContextCompat.getDrawable(context, com.facebook.R.drawable.abc_btn_check_material);
    android.support.v4.graphics.drawable.DrawableCompat.setTintList(
        drawable,
        ContextCompat.getColorStateList(context, R.color.selector_filter_check_box_color)
    );
    filterNameView.setCheckMarkDrawable(drawable);
    filterNameView.setChecked(this.checked);

    // Reset on every bind so the recycled row's clicks act on this item.
    rootView.setOnClickListener(this::onRowClicked);
  }

  private void onRowClicked(View row) {
    // Toggling the view first and reading it back keeps the field and the posted event equal to
    // what the row shows.
    this.filterNameView.toggle();
    this.checked = this.filterNameView.isChecked();
    // emit event
    EventBus.getDefault().post(new FilterCheckEvent(this.checked, option));
  }

  @Override public int getLayout() {
    return R.layout.row_filter_child;
  }

  /**
   * Before any bind only the field changes, so the next bind shows the row unchecked.
   */
  public void reset() {
    this.checked = false;
    if(this.filterNameView != null) {
      this.filterNameView.setChecked(false);
    }
  }
}
