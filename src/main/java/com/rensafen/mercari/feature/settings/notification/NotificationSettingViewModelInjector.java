/*
 * Assigns the view model's package-private repository field from outside; the factory calls it
 * right after construction.
 */
package com.rensafen.mercari.feature.settings.notification;

public final class NotificationSettingViewModelInjector {
    public static void injectRepository(NotificationSettingViewModel instance,
                                        SettingNotificationRepository repository) {
        instance.repository = repository;
    }
}
