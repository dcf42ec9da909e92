/*
 * Supplies CollectionCardView pages to a ViewPager from a list of CollectionData that setItems
 * replaces wholesale. Each page is built and bound fresh in instantiateItem, and its root view is
 * itself the page key. That is why isViewFromObject compares identity and destroyItem casts the
 * key back to a View.
 */
package com.rensafen.mercari.feature.homescreen.collection;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.ui.GlideRequestManager;

import java.util.ArrayList;
import java.util.List;

public class CollectionPagerAdapter extends PagerAdapter {
    private List<CollectionData> items = new ArrayList<>();
    private GlideRequestManager requestManager;

    public CollectionPagerAdapter(GlideRequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CollectionCardView card = CollectionCardView.create(container, requestManager);
        card.bind(items.get(position), position);
        container.addView(card.getRootView());
        return card.getRootView();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setItems(List<CollectionData> items) {
        // The list is copied rather than kept, so later changes to the caller's list do not reach
        // the pager until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public CollectionData getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged remove and rebuild each existing page, so a new
        // list is redrawn even when the count is unchanged.
        return POSITION_NONE;
    }
}
