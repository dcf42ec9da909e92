/*
 * Supplies the CompositeSubscription built by SearchResultModule.provideRxjava1Subscriptions. Each
 * request passes through get, provideScheduler and the static helpers in turn.
 */
package com.rensafen.mercari.feature.searchresult;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SearchResultSchedulerFactory implements Factory {
    private final SearchResultModule module;

    @Override
    public Object get() {
        return provideScheduler();
    }

    public SearchResultSchedulerFactory(SearchResultModule module) {
        this.module = module;
    }

    public rx.subscriptions.CompositeSubscription provideScheduler() {
        return provideSchedulerValue(this.module);
    }

    public static rx.subscriptions.CompositeSubscription provideSchedulerValue(SearchResultModule instance) {
        return checkedProvideScheduler(instance);
    }

    public static SearchResultSchedulerFactory create(SearchResultModule module) {
        return new SearchResultSchedulerFactory(module);
    }

    public static rx.subscriptions.CompositeSubscription checkedProvideScheduler(SearchResultModule instance) {
        // Each call asks the module again, and a null result throws NullPointerException.
        return Preconditions.checkNotNull(instance.provideRxjava1Subscriptions(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
