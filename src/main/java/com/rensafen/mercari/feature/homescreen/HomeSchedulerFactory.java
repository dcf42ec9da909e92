/*
 * Dagger factory that supplies the CompositeSubscription returned by
 * HomeModule.provideSubscriptions. get and getScheduler pass through provideScheduler to
 * provideNonNullScheduler, where a null result throws NullPointerException. Nothing is cached, so
 * each get asks the module again.
 */
package com.rensafen.mercari.feature.homescreen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeSchedulerFactory implements Factory {
    private final HomeModule module;

    public HomeSchedulerFactory(HomeModule module) {
        this.module = module;
    }

    /**
     * Raw Factory, so callers cast the Object result.
     */
    @Override
    public Object get() {
        return getScheduler();
    }

    public rx.subscriptions.CompositeSubscription getScheduler() {
        return provideScheduler(module);
    }

    public static rx.subscriptions.CompositeSubscription provideScheduler(HomeModule instance) {
        return provideNonNullScheduler(instance);
    }

    public static HomeSchedulerFactory create(HomeModule module) {
        return new HomeSchedulerFactory(module);
    }

    public static rx.subscriptions.CompositeSubscription provideNonNullScheduler(HomeModule instance) {
        return Preconditions.checkNotNull(instance.provideSubscriptions(),
                         "Cannot return null from a non-@Nullable @Provides method");
    }
}
