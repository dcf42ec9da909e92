/*
 * Child graph returned by ApplicationComponent.plus(DetailModule). It injects the item detail
 * activity and fragment and LauncherActivity using that module instance.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.activity.ItemDetailActivity2B;
import com.rensafen.mercari.activity.LauncherActivity;
import com.rensafen.mercari.fragment.ItemDetailFragment2B;

public interface ItemDetailComponent {
    void inject(ItemDetailActivity2B itemDetailActivity2B);
    void inject(ItemDetailFragment2B itemDetailFragment2B);
    void inject(LauncherActivity launcherActivity);
}
