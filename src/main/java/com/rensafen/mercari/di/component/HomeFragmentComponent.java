/*
 * Child graph returned by ApplicationComponent.plus(NotificationModule). The home, timeline and
 * search screens and SettingMailActivity all share that module instance.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.activity.SettingMailActivity;
import com.rensafen.mercari.feature.homescreen.HomeFragment;
import com.rensafen.mercari.fragment.SearchFragment2;
import com.rensafen.mercari.fragment.timeline.TimelineFragment;

public interface HomeFragmentComponent {
    void inject(HomeFragment fragment);
    void inject(TimelineFragment fragment);
    void inject(SearchFragment2 fragment);
    void inject(SettingMailActivity activity);
}
