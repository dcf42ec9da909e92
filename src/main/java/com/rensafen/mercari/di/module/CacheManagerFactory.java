/*
 * Supplies a SearchKeysManager from ManagerModule.provideCacheManager, which constructs a new one
 * on each call. So every get() returns a distinct manager.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.manager.SearchKeysManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheManagerFactory implements Factory<SearchKeysManager> {
    private ManagerModule module;

    public CacheManagerFactory(ManagerModule module) {
        this.module = module;
    }

    @Override
    public SearchKeysManager get() {
        return provideCacheManager(module);
    }

    public static SearchKeysManager provideCacheManager(ManagerModule instance) {
        return proxyProvideCacheManager(instance);
    }

    /**
     * Guards against a null return from the module with a NullPointerException, though the shown
     * module always returns a new object.
     */
    public static SearchKeysManager proxyProvideCacheManager(ManagerModule instance) {
        return Preconditions.checkNotNull(instance.provideCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
