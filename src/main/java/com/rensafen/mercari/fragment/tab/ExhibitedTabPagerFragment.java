/*
 * Tab pager for the user's exhibited items, with three tabs taken from R.raw.tab_exhibited_item:
 * on sale, trading and sold out. The ON_SALE position gets the on-sale list with drafts and
 * activation controls, and the other positions get the plain exhibited list. Under HomeActivity
 * the root is padded by the bottom navigation bar height, and the NavigationHost hooks set up the
 * toolbar while reporting the bottom bar, toolbar and swipe as off.
 */
package com.rensafen.mercari.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;

import uk.mercariapp.mercari.R;

public class ExhibitedTabPagerFragment extends BaseTabPagerFragment
        implements NavigationHost {
    public static ExhibitedTabPagerFragment newInstance() {
        return new ExhibitedTabPagerFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {
            View view = getView();
            // Bottom padding equal to the navigation bar height keeps the pager's last rows from
            // sitting under that bar.
            view.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override protected int getTabCount() {
        // The count follows TabInfo, so the tab resource must hold at least three items for
        // getTabItem to resolve every page.
        return TabInfo.values().length;
    }

    @Override protected Fragment createFragment(int position) {
        // Compared with TabInfo.ON_SALE.index (0), so the tab order in the resource must match the
        // TabInfo indexes.
        if (position == TabInfo.ON_SALE.index) {
            return ExhibitedOnSaleItemListFragment.newInstance();
        } else {
            return ExhibitedItemListFragment.newInstance();
        }
    }

    @Override protected int getTabResourceId() {
        return R.raw.tab_exhibited_item;
    }

    @Override
    public void attachToolbar(Toolbar toolBar) {
        toolBar.setTitle(getString(R.string.title_exhibited_item));
        toolBar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);

        // The Up arrow is enabled here, while the toolbar's own nav icon and the activity logo are
        // hidden.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    public enum TabInfo {
        /**
         * id must equal TabItem.id from the resource, which ExhibitedItemListFragment checks, and
         * index is the pager position that createFragment compares.
         */
        ON_SALE(1, 0), TRADING(2, 1), SOLD_OUT(3, 2);

        public int id;
        public int index;

        TabInfo(int id, int index) {
            this.id = id;
            this.index = index;
        }
    }
}
