/*
 * Dagger module that returns a new SearchHistoryManager or SearchKeysManager on every call;
 * neither provider takes dependencies.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.manager.SearchHistoryManager;
import com.rensafen.mercari.manager.SearchKeysManager;

import dagger.Module;
import dagger.Provides;

@Module
public class ManagerModule {

	@Provides
	public SearchHistoryManager provideItemManager() {
        return new SearchHistoryManager();
    }

	@Provides
	public SearchKeysManager provideCacheManager() {
        return new SearchKeysManager();
    }
}
