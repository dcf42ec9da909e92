/*
 * Two-page pager for purchased items, with its tabs read from a raw resource. Every page is a new
 * PurchasedItemListFragment, so the pages differ only through the tabItem each list reads. As a
 * NavigationHost it sets its own toolbar title, hides the navigation icon and logo, and enables up
 * navigation. It also reports the bottom bar, toolbar and swiping as off.
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;

import uk.mercariapp.mercari.R;

public class PurchasedTabPagerFragment extends BaseTabPagerFragment implements NavigationHost {

    public static PurchasedTabPagerFragment newInstance() {
        return new PurchasedTabPagerFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    protected Fragment createFragment(int position) {
        // The position is ignored; getTabCount of 2 decides how many lists are made.
        return PurchasedItemListFragment.newInstance();
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.slide_menu_purchased_items));

        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getTabResourceId() {
        return R.raw.tab_purchased_item;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public boolean isBottomBarShown() {
        return false;
    }

    @Override
    public boolean isToolbarShown() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
