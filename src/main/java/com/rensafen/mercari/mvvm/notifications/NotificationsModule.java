/*
 * Wires the notifications feature. The API client comes from the shared call configuration and
 * request factory, the repository from that client and a preference store, and the view model from
 * the repository. No method carries a scope annotation, so every injection builds new instances.
 */
package com.rensafen.mercari.mvvm.notifications;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.draft.PreferenceStore;

import dagger.Module;
import dagger.Provides;

@Module
public class NotificationsModule {

    @Provides
    public NotificationsApi provideNotificationsApi(ApiCall.PassThroughCall call, RequestFactory client) {
        return new NotificationsApi(call, client);
    }

    @Provides
    NotificationsRepository provideNotificationsRepository(NotificationsApi api,
                                                           PreferenceStore store) {
        return new NotificationsRepository(api, store);
    }

    @Provides
    NotificationsViewModel provideNotificationsViewModel(NotificationsRepository repository) {
        return new NotificationsViewModel(repository);
    }
}
