package com.rensafen.mercari.feature.browsing.category.row;

import android.view.View;

import com.d.a.b_2;
import com.d.a.f;
import com.d.a.j;
import com.rensafen.mercari.feature.browsing.category.CategoryItem;
import com.rensafen.mercari.feature.browsing.category.event.SelectCategoryEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class RootCategoryHolder extends f implements b_2 {

    private CategoryItem category;

    public RootCategoryHolder(CategoryItem name) {
        super();
        this.category = name;
    }

    @Override
    public int a() {
        return R.layout.row_root_item;
    }

    /**
     * Ignores the value passed; this row keeps no reference to it.
     */
    @Override
    public void a(com.d.a.a_2 expandable) {

    }

    /**
     * Only the click listener is set; nothing from category is written into the view.
     */
    @Override
    public void a(j holder, int position) {
        holder.c().setOnClickListener(v -> onClick(v));
    }

    private void onClick(View v) {
        EventBus.a().d(new SelectCategoryEvent(category));
    }
}
