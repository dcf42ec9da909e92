/*
 * Dagger factory that supplies the search module's CompositeSubscription. get() and the static
 * helpers all end in proxyProvideSubscriptions, which calls the module's provider method and
 * rejects a null result. Each get() asks the module again, so whether callers share one instance
 * depends on the module.
 */
package com.rensafen.mercari.mvvm.search;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subscriptions.CompositeSubscription;

/**
 * Provide subscriptions for search module.
 */
public final class CompositeSubscriptionFactory implements Factory<CompositeSubscription> {
    private final PeopleSearchModule module;

    public CompositeSubscriptionFactory(PeopleSearchModule module) {
        this.module = module;
    }

    @Override
    public CompositeSubscription get() {
        return provideSubscriptions(this.module);
    }

    /**
     * Static path used when no factory instance is needed; it goes through the same null check as
     * get().
     */
    public static CompositeSubscription provideSubscriptions(PeopleSearchModule instance) {
        return proxyProvideSubscriptions(instance);
    }

    public static CompositeSubscriptionFactory create(PeopleSearchModule module) {
        return new CompositeSubscriptionFactory(module);
    }

    public static CompositeSubscription proxyProvideSubscriptions(PeopleSearchModule instance) {
        // A null result from the module throws NullPointerException with this message instead of
        // returning null.
        return Preconditions.checkNotNull(instance.provideRxjava1Subscriptions(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
