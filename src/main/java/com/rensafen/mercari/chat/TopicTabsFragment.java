/*
 * Sets up a two-page tab pager for chat. The base pager asks createFragment for pages 0 and 1,
 * which become the Buying and Selling topic lists, and the tab labels come from a raw resource. As
 * a NavigationHost it sets the chat title, hides the nav icon and the activity's logo, and asks
 * for the toolbar and bottom bar with swiping off.
 */
package com.rensafen.mercari.chat;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rensafen.mercari.fragment.tab.BaseTabPagerFragment;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;

import uk.mercariapp.mercari.R;

/**
 * The chat tab: the topics I am buying and the topics I am selling, one page each.
 */
public class TopicTabsFragment extends BaseTabPagerFragment implements NavigationHost {

    public static TopicTabsFragment createTabItems() {
        return new TopicTabsFragment();
    }

    @Override
    protected Fragment createFragment(int index) {
        // Any index other than 0 gives Selling; with a tab count of 2, that is only index 1.
        return TopicListFragment.newInstance(index == 0 ? TopicKind.Buying : TopicKind.Selling);
    }

    @Override
    protected int getTabResourceId() {
        return R.raw.tab_topic;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public void attachToolbar(Toolbar toolbar) {
        toolbar.setTitle(getString(R.string.title_chat_topic_list));
        // The activity must be attached here, because getActivity() is used to find the logo view.
        toolbar.findViewById(R.id.toolbar_nav_icon).setVisibility(View.GONE);
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
    }

    @Override
    public boolean isBottomBarShown() {
        return true;
    }

    @Override
    public boolean isToolbarShown() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
}
