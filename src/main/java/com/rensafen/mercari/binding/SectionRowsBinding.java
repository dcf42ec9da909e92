/*
 * Exposes a section block's header layout and title, a see-all text, three row views and the
 * linear root as public final fields, with no data value declared. The rows are typed only as
 * View, so using anything more specific needs a cast.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class SectionRowsBinding extends ViewDataBinding {
  public final LinearLayout headerLayout;
  public final TextView headerTitle;
  public final View row1;
  public final View row2;
  public final View row3;
  public final TextView seeAll;
  public final LinearLayout rootLayout;

  protected SectionRowsBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount, LinearLayout headerLayout, TextView headerTitle, LinearLayout rootLayout, View row1, View row2, View row3, TextView seeAll) {
    super(bindingComponent, root_, localFieldCount);
    this.headerLayout = headerLayout;
    this.headerTitle = headerTitle;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.seeAll = seeAll;
    this.rootLayout = rootLayout;
  }
}
