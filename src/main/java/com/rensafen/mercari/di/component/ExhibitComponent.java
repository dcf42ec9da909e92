/*
 * Child graph returned by ApplicationComponent.exhibitComponent(). ExhibitActivity is injectable
 * here and also through CameraComponent.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.activity.ExhibitActivity;
import com.rensafen.mercari.activity.ExhibitLaunchableActivity;
import com.rensafen.mercari.fragment.tab.ExhibitedOnSaleItemListFragment;

public interface ExhibitComponent {
    void inject(ExhibitLaunchableActivity activity);
    void inject(ExhibitedOnSaleItemListFragment fragment);
    void inject(ExhibitActivity activity);
}
