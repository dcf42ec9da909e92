/*
 * Root screen of the browsing tab: it inflates its layout, hides the toolbar's title, logo and nav
 * icon, and puts a search box action in the options menu. Tapping the box replaces this fragment
 * in its parent NavigationControllerFragment with a search pager opened from the explore tab and
 * logs the tap. While resumed it is registered on the default EventBus and turns each sticky
 * RootCategoryClickEvent into a shared-element transition to a CategoryFragment. Both navigation
 * paths cast the parent fragment to NavigationControllerFragment, so this fragment must be hosted
 * by one.
 */
package com.rensafen.mercari.feature.browsing;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.browsing.category.CategoryFragment;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategory;
import com.rensafen.mercari.feature.browsing.rootcategory.RootCategoryClickEvent;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.fragment.NavigationControllerFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.ui.bottomnavigation.NavigationHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.mercariapp.mercari.R;

public class BrowsingFragment extends BaseFragment implements NavigationHost {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browsing, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means sticky root-category clicks posted while paused are
        // delivered on the next resume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause keeps category clicks from starting a transition from
        // a fragment that is leaving the screen.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browsing_fragment, menu);
        // The search box is an action view, so its own click listener handles the tap rather than
        // onOptionsItemSelected.
        View boxViewAction = menu.findItem(R.id.search_boxAction).getActionView();
        boxViewAction.setOnClickListener(this::openSearch);
    }

    private void openSearch(View v) {
        NavigationControllerFragment parentFragment = (NavigationControllerFragment) getParentFragment();
        // Throws ClassCastException if the parent is anything other than a
        // NavigationControllerFragment.
        parentFragment.replaceFragmentSimple(SearchPagerFragment.newInstance(SearchFrom.EXPLORE_TAB, null, true));
        // The logged search_from value matches the SearchFrom.EXPLORE_TAB origin passed to the
        // search pager above.
        LogEvent.newBuilder("search", "search_icon_tap")
                .param("search_from", "explore_tab")
                .build()
                .send();
    }

    @Override
    public void attachToolbar(Toolbar toolbarView) {
        toolbarView.setTitle(null);
        // Logo and title are looked up in the activity, not the toolbar, so they must exist in the
        // activity layout or setVisibility throws NullPointerException.
        getBaseActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getBaseActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        View toolbarImageIcon = toolbarView.findViewById(R.id.toolbar_nav_icon);
        toolbarImageIcon.setVisibility(View.GONE);

        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        // Without a support action bar the home settings and setHasOptionsMenu are skipped, so the
        // search box menu is not enabled here.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        // Enabling the options menu after the toolbar is set up is what leads to
        // onCreateOptionsMenu adding the search box.
        setHasOptionsMenu(true);
    }

    @Subscribe(sticky = true)
    public void onRootCategoryClick(RootCategoryClickEvent event) {
        // Removing the sticky event first makes each click handled once, not redelivered on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(event);
        RootCategory category = event.category;
        NavigationControllerFragment parent = (NavigationControllerFragment) getParentFragment();
        // The event's layout, image and name views become the shared elements; CategoryFragment
        // gives its header, icon and name matching transition names built from the category id.
        parent.replaceWithSharedElements(CategoryFragment.newInstance(category), event.layout, event.image, event.name);
    }

    /**
     * Reports false to the host for the bottom bar, the toolbar and swiping alike.
     */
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
