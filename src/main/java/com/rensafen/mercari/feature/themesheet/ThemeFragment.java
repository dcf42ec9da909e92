/*
 * Hosts the theme picker sheet: two tabs, each swapping in a ThemeListFragment for one gender,
 * plus a close button. PreferenceStore must be injected in onCreate before onCreateView runs,
 * because the stored gender picks the first tab and the stored theme ids feed the close log.
 */
package com.rensafen.mercari.feature.themesheet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.feature.homescreen.events.HomeThemeCloseEvent;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class ThemeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    PreferenceStore preferences;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(getContext()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.theme_tab);
        tabLayout.addOnTabSelectedListener(this);
        view.findViewById(R.id.theme_close).setOnClickListener(this::onCloseClicked);

        // TabLayout reports selecting the tab that is already current as a reselection, and
        // reselection does nothing here. So onTabSelected is called directly to make sure a list
        // is placed.
        TabLayout.Tab selectedTab = getSelectedTab(tabLayout);
        selectedTab.select();
        onTabSelected(selectedTab);

        return view;
    }

    private void onCloseClicked(View view) {
        // The close event is posted sticky, so a subscriber that registers later still receives
        // it. The log then records whatever is stored under theme_ids at that moment.
        EventBus.getDefault().postSticky(new HomeThemeCloseEvent());
        JSONObject jsonObject = new JSONObject();
        JsonUtils.putOpt(jsonObject, "theme_id", preferences.getString("theme_ids"));
        Puree.send(LogEvent.newBuilder("home", "home_theme_selector_update")
                .setData(jsonObject.toString()).build());
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Replaces whatever sits in theme_layout, using the activity's fragment manager. Tab 0
        // maps to female and tab 1 to male; any other position leaves the current list in place.
        FragmentTransaction ft = getActivityFragmentManager().beginTransaction();
        ThemeListFragment themeListFragment = null;
        switch (tab.getPosition()) {
            case 0:
                themeListFragment = ThemeListFragment.newInstance("female");
                break;
            case 1:
                themeListFragment = ThemeListFragment.newInstance("male");
                break;
        }
        if (themeListFragment != null) {
            ft.replace(R.id.theme_layout, themeListFragment).commit();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    private TabLayout.Tab getSelectedTab(TabLayout tabLayout) {
        // A stored gender of male opens the second tab; anything else, including no stored value,
        // opens the first. Calling equals on the literal avoids calling it on null.
        if ("male".equals(preferences.getString("gender"))) {
            return tabLayout.getTabAt(1);
        } else {
            return tabLayout.getTabAt(0);
        }
    }
}
