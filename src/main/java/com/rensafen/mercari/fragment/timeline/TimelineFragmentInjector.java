/*
 * Assigns the badge view model directly to the package-private field of TimelineFragment.
 */
package com.rensafen.mercari.fragment.timeline;

import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;

public final class TimelineFragmentInjector {
    public static void inject(TimelineFragment instance, NotificationBadgeViewModel notificationBadgeViewModel) {
        instance.notificationsViewModel = notificationBadgeViewModel;
    }
}
