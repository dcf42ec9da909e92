/*
 * Child graph returned by ApplicationComponent.notificationsComponent() that injects
 * NotificationsFragment.
 */
package com.rensafen.mercari.di.component;

import com.rensafen.mercari.mvvm.notifications.NotificationsFragment;

public interface NotificationsComponent {

    // Entry points
    void inject(NotificationsFragment fragment);
}
