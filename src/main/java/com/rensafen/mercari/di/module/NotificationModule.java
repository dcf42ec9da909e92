/*
 * Dagger module that wraps API or repository objects in a new object per call.
 * NotificationBadgeViewModel wraps a NotificationRepository, SearchRepository wraps a SearchApi,
 * and ProfileRepository wraps a UserApi.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.SearchApi;
import com.rensafen.mercari.api.endpoints.UserApi;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationBadgeViewModel;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationRepository;
import com.rensafen.mercari.repository.ProfileRepository;
import com.rensafen.mercari.repository.SearchRepository;

import dagger.Module;
import dagger.Provides;

@Module
public class NotificationModule {

    @Provides
    public NotificationBadgeViewModel provideNotificationController(NotificationRepository notificationRepository) {
        return new NotificationBadgeViewModel(notificationRepository);
    }

    /**
     * Binds com.rensafen.mercari.repository.SearchRepository, a different type from the
     * mvvm.search SearchRepository bound in ServiceModule.
     */
    @Provides
    public SearchRepository provideNotificationService(SearchApi api) {
        return new SearchRepository(api);
    }

    @Provides
    public ProfileRepository provideNotificationPresenter(UserApi api) {
        return new ProfileRepository(api);
    }

}
