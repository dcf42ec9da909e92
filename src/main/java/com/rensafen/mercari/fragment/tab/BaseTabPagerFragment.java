/*
 * Hosts a ViewPager of content tabs whose labels come from a JSON array resource supplied by the
 * subclass, with a ViewPagerTabHost kept in step with the pager in both directions. Each page
 * fragment gets its TabItem through the "tab_item" argument. The selected tab's id survives
 * recreation through saved state, and while the fragment is resumed, scroll CountEvents from the
 * pages show or hide the overlay animation.
 */
package com.rensafen.mercari.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.mercari.events.CountEvent;
import com.rensafen.mercari.fragment.ShowCameraFragment;
import com.rensafen.mercari.models.TabItem;
import com.rensafen.mercari.ui.SwipeConfigurableViewPager;
import com.rensafen.mercari.ui.ViewPagerTabHost;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.mercariapp.mercari.R;

public abstract class BaseTabPagerFragment extends ShowCameraFragment
    implements ViewPagerTabHost.OnTabIndexChangeListener {

  protected ViewPagerTabHost tabHost;

  private SwipeConfigurableViewPager viewPager;
  private ArrayList<TabItem> tabItems;
  private FragmentPagerAdapter pagerAdapter;

  @Override protected View createContentView(LayoutInflater inflater, FrameLayout parent,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_tab_pager, parent, false);

    tabHost = (ViewPagerTabHost) rootView.findViewById(android.R.id.tabhost);
    viewPager = (SwipeConfigurableViewPager) rootView.findViewById(R.id.pager);

    // The adapter reads tabItems only when the pager asks for pages, so creating it before
    // createTabItems() runs below is fine.
    pagerAdapter = createPagerAdapter();
    viewPager.setAdapter(pagerAdapter);

    // タブと ViewPager の紐付けを行う
    viewPager.addOnPageChangeListener(tabHost);
    tabHost.setOnTabChangeListener(this);

    // Tab items must exist before setupTabs, which builds one indicator per item and resolves the
    // starting tab.
    tabItems = createTabItems();
    setupTabs(savedInstanceState);

    return rootView;
  }


  @Override public void onResume() {
    super.onResume();
    // Registered only between onResume and onPause, so scroll events posted while paused are never
    // handled here.
    EventBus.getDefault().register(this);
  }

  @Override public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    if (tabHost != null) {
      // Saves the tab's id rather than its position, and setupTabs maps the id back to a position
      // through findTabPosition.
      outState.putInt("default_id", tabItems.get(tabHost.getCurrentTab()).id);
    }

    super.onSaveInstanceState(outState);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // ViewPager に撒いたフラグメントを削除
    removeAllFragments();
  }

  @Override public void onTabIndexChanged(int index) {
    viewPager.setCurrentItem(index);
  }

  private void setupTabs(Bundle savedInstanceState) {
    int defaultId = 0;
    for (int i = 0, size = tabItems.size(); i < size; i++) {
      TabItem tabItem = tabItems.get(i);
      addTabIndicator(createTabIndicator(tabItem, i));

      // When several items set a defaultTabId other than -1, the last one wins; a saved
      // "default_id" then overrides it.
      if (tabItem.defaultTabId != -1) {
        defaultId = tabItem.defaultTabId;
      }
    }

    if (savedInstanceState != null) {
      defaultId = savedInstanceState.getInt("default_id", defaultId);
    }

    // Example: with item ids 1, 2, 3 and a saved id of 2, position 1 is selected; an unknown id
    // falls back to position 0.
    tabHost.setCurrentTab(findTabPosition(tabItems, defaultId));
  }

  protected FragmentPagerAdapter createPagerAdapter() {
    // Pages are registered with the activity's fragment manager, which is why onDestroyView
    // removes them explicitly.
    return new FragmentPagerAdapter(getActivityFragmentManager()) {
      @Override public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);

        // Any arguments the subclass already set are kept, and "tab_item" is added on top, which
        // BaseContentTabFragment.onCreate requires.
        Bundle args = fragment.getArguments();
        if (args == null) {
          args = new Bundle();
        }

        args.putParcelable("tab_item", getTabItem(position));
        fragment.setArguments(args);

        return fragment;
      }

      @Override public int getCount() {
        // The count comes from the subclass, not from tabItems.size(), so getTabCount() must not
        // exceed the number of items in the resource, or getTabItem throws.
        return getTabCount();
      }

      @Override public CharSequence getPageTitle(int position) {
        return getTabItem(position).name;
      }
    };
  }

  protected View createTabIndicator(TabItem item, int index) {
    View tabIndicator = getActivity().getLayoutInflater().inflate(R.layout.tab_indicator, null);
    ((TextView) tabIndicator.findViewById(com.facebook.R.id.title)).setText(item.name);
    return tabIndicator;
  }

  private void addTabIndicator(View tabIndicator) {
    tabHost.addTab2(tabIndicator);
  }

  private int findTabPosition(ArrayList<TabItem> tabItems, int id) {
    for (int i = 0, size = tabItems.size(); i < size; i++) {
      if (tabItems.get(i).id == id) return i;
    }

    return 0;
  }

  private ArrayList<TabItem> createTabItems() {
    return TabItem.fromJsonArray(JsonUtils.readJsonArrayResource(getTabResourceId()));
  }

  public TabItem getTabItem(int index) {
    return tabItems.get(index);
  }

  private void removeAllFragments() {
    FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
    for (int i = 0, size = getTabCount(); i < size; i++) {
      // instantiateItem hands back the fragment the adapter holds for each position, so every page
      // is removed in a single transaction.
      Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, i);
      if (fragment == null) continue;

      ft.remove(fragment);
    }

    try {
      // A commit after state has been saved throws IllegalStateException; any exception is
      // ignored, and the pages are then left in place.
      ft.commit();
    } catch (Exception e) {
      // 何もしない
    }
  }

  @Subscribe public void onEvent(CountEvent event) {
    switch (event.value) {
      case 0: // SHOW
        // The guards keep repeated scroll events from restarting an animation already running or
        // showing an overlay already visible.
        if (!isShowAnimating() && !isOverlayShown()) startShowAnimation();
        break;
      case 1: // HIDE
        if (!isHideAnimating() && isOverlayShown()) startHideAnimation();
        break;
    }
  }

  // region abstract methods
  protected abstract int getTabResourceId();

  protected abstract int getTabCount();

  protected abstract Fragment createFragment(int index);

  // endregion
}
