/*
 * Gives Dagger a NotificationBadgeViewModel from NotificationModule. A NotificationRepository is
 * resolved from its provider on each get() and passed to the module, which wraps it in a new view
 * model. The result is null-checked before it is handed out.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationControllerFactory implements Factory<NotificationBadgeViewModel> {
    private NotificationModule module;

    /**
     * Its NotificationRepository comes from ServiceModule.provideNotificationApi, which also needs
     * a PreferenceStore.
     */
    private Provider<NotificationRepository> notificationProvider;

    public NotificationControllerFactory(NotificationModule module, Provider<NotificationRepository> notificationProvider) {
        this.module = module;
        this.notificationProvider = notificationProvider;
    }

    /**
     * Each call creates a new view model around whatever repository the provider returns.
     */
    @Override
    public NotificationBadgeViewModel get() {
        return provideNotificationController(module, notificationProvider);
    }

    public static NotificationBadgeViewModel provideNotificationController(NotificationModule instance, Provider<NotificationRepository> notificationProvider) {
        return proxyProvideNotificationController(instance, notificationProvider.get());
    }

    /**
     * The shown module always constructs an object, so the null check only guards a changed
     * module.
     */
    public static NotificationBadgeViewModel proxyProvideNotificationController(NotificationModule instance, NotificationRepository notification) {
        return Preconditions.checkNotNull(instance.provideNotificationController(notification), "Cannot return null from a non-@Nullable @Provides method");
    }
}
