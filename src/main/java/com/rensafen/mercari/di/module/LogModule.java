package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.endpoints.AdjustApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.log.adjust.AdjustIdUpdater;

import dagger.Module;
import dagger.Provides;

/**
 * Logging and attribution: the updater that sends the Adjust and device ids once per login.
 */
@Module
public class LogModule {

    @Provides
    public AdjustIdUpdater provideLog(AdjustApi api, Auth auth, PreferenceStore preferences) {
        return new AdjustIdUpdater(api, auth, preferences);
    }
}
