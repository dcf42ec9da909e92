/*
 * Supplies a SearchHistoryManager from ManagerModule.provideItemManager. That method constructs a
 * new instance each call, so no two get() results are the same object.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.manager.SearchHistoryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ItemManagerFactory implements Factory<SearchHistoryManager> {
    private ManagerModule module;

    public ItemManagerFactory(ManagerModule module) {
        this.module = module;
    }

    @Override
    public SearchHistoryManager get() {
        return provideItemManager(module);
    }

    public static SearchHistoryManager provideItemManager(ManagerModule instance) {
        return proxyProvideItemManager(instance);
    }

    /**
     * Fails with a NullPointerException if the module ever returns null; the shown module never
     * does.
     */
    public static SearchHistoryManager proxyProvideItemManager(ManagerModule instance) {
        return Preconditions.checkNotNull(instance.provideItemManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
