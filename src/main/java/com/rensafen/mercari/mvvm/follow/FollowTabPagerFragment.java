/*
 * A two-tab pager over the followers and following lists, built on BaseTabPagerFragment, which
 * supplies the tab fragments, the tab count and the tab resource. Once the base content view
 * exists it selects initialTab. onTabIndexChanged sends a menu tap log event only for later
 * selections that move to a different tab.
 */
package com.rensafen.mercari.mvvm.follow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.fragment.tab.BaseTabPagerFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.mvvm.follow.follower.FollowerFragment;
import com.rensafen.mercari.mvvm.follow.following.FollowingFragment;

import uk.mercariapp.mercari.R;

public class FollowTabPagerFragment extends BaseTabPagerFragment {

    /**
     * Set by the hosting activity before the view is built. After that it tracks the last selected
     * tab, so reselecting the same tab logs nothing.
     */
    private int initialTab = 0;
    /**
     * The first onTabIndexChanged call, such as the one from createContentView, is skipped so the
     * initial selection is not logged as a tap.
     */
    boolean firstSelection = true;

    public static FollowTabPagerFragment newInstance() {
        return new FollowTabPagerFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, contentContainer, savedInstanceState);
        onTabIndexChanged(initialTab);
        return view;
    }

    public void setInitialTab(int initialTab) {
        this.initialTab = initialTab;
    }

    @Override
    protected Fragment createFragment(int position) {
        // Position 0 is followers and any other position gives following.
        // FollowerFragment.newInstance without arguments falls back to the signed-in user's id.
        switch (position) {
            case 0:
                return FollowerFragment.newInstance();
            default:
                return FollowingFragment.newInstance();
        }
    }

    @Override
    public void onTabIndexChanged(int position) {
        super.onTabIndexChanged(position);
        if (firstSelection) {
            firstSelection = false;
            return;
        }
        // Example: with initialTab 0, picking tab 1 sets initialTab to 1 and sends
        // tab_following_tap; picking tab 1 again sends nothing.
        if (initialTab != position) {
            initialTab = position;
            String event = position == 0 ? "tab_followers_tap" : "tab_following_tap";
            Puree.send(LogEvent.newBuilder("menu", event).send());
        }
    }

    @Override
    protected int getTabResourceId() {
        return R.raw.tab_follow;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }
}
