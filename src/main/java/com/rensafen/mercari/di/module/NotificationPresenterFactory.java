/*
 * Supplies a ProfileRepository to Dagger by resolving the api.endpoints UserApi and calling
 * provideNotificationPresenter. That wraps it in a new ProfileRepository on every get(), and the
 * result is null-checked.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.UserApi;
import com.rensafen.mercari.repository.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NotificationPresenterFactory implements Factory<ProfileRepository> {
    private NotificationModule module;

    /**
     * Expects the endpoints UserApi, which ServiceModule.provideItemApi builds, not the
     * mvvm.profile one.
     */
    private Provider<UserApi> apiProvider;

    public NotificationPresenterFactory(NotificationModule module, Provider<UserApi> apiProvider) {
        this.module = module;
        this.apiProvider = apiProvider;
    }

    @Override
    public ProfileRepository get() {
        return providePresenter(module, apiProvider);
    }

    public static ProfileRepository providePresenter(NotificationModule instance, Provider<UserApi> apiProvider) {
        return proxyProvidePresenter(instance, apiProvider.get());
    }

    /**
     * Throws a NullPointerException if the module returns null.
     */
    public static ProfileRepository proxyProvidePresenter(NotificationModule instance, UserApi userApi) {
        return Preconditions.checkNotNull(instance.provideNotificationPresenter(userApi), "Cannot return null from a non-@Nullable @Provides method");
    }
}
