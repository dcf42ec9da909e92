/*
 * A two-page tab pager that shows liked items on page 0 and viewed items on page 1, with its tab
 * definitions read from a raw resource. Each tab change sends an analytics event through Puree.
 * The fragment can be told, before its content view is built, to open on the viewed page instead.
 * As a NavigationHost it supplies its own toolbar title and reports the bottom bar, toolbar and
 * swiping as off.
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.activity.HomeActivity;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;

import uk.mercariapp.mercari.R;

public class LikedAndViewedTabFragment extends BaseTabPagerFragment implements NavigationHost {

    /**
     * Read only in createContentView, so setShowLikedTab must be called before the view is created
     * to change the starting page.
     */
    private boolean mShowLikedTab = true;

    public static LikedAndViewedTabFragment newInstance() {
        return new LikedAndViewedTabFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, FrameLayout container,
        Bundle savedInstanceState) {
        View view = super.createContentView(inflater, container, savedInstanceState);
        // The switch happens after super has built the tabs; because it goes through
        // onTabIndexChanged(1), it also sends the views-tab log event.
        if (!mShowLikedTab) {
            onTabIndexChanged(1);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bottom padding equal to the navigation bar height is added only when the host is
        // HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            getView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
        }
    }

    @Override
    protected Fragment createFragment(int position) {
        // Positions match getTabCount of 2; any other position falls back to a liked-items page.
        switch (position) {
            case 0:
                return LikedItemTabFragment.newInstance();

            case 1:
                return ViewedItemTabFragment.newInstance();
        }
        return LikedItemTabFragment.newInstance();
    }

    @Override
    public void onTabIndexChanged(int index) {
        super.onTabIndexChanged(index);
        LogEvent logEvent = null;
        // Indices other than 0 and 1 leave logEvent null, so nothing is sent.
        switch (index) {
            case 0:
                logEvent = LogEvent.newBuilder("likes_views", "likes_views_likes_tap").build();
                break;
            case 1:
                logEvent = LogEvent.newBuilder("likes_views", "likes_views_views_tap").build();
                break;
        }
        if (logEvent != null) {
            Puree.send(logEvent);
        }
    }

    public void setShowLikedTab(boolean show) {
        mShowLikedTab = show;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.title_liked_and_viewed_item));

        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getTabResourceId() {
        return R.raw.tab_liked_and_viewed_item;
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
