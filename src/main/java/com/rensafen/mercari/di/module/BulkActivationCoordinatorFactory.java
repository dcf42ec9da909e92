/*
 * Hands Dagger an ItemBulkActivationCoordinator from ListingModule. That module method calls new
 * on each invocation, so every get() yields a separate coordinator.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.listing.ItemBulkActivationCoordinator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BulkActivationCoordinatorFactory implements Factory<ItemBulkActivationCoordinator> {
    private final ListingModule module;

    public BulkActivationCoordinatorFactory(ListingModule module) {
        this.module = module;
    }

    /**
     * No provider lookups are needed; the module method takes no arguments.
     */
    @Override
    public ItemBulkActivationCoordinator get() {
        return provideCoordinator(module);
    }

    public static ItemBulkActivationCoordinator provideCoordinator(ListingModule instance) {
        return proxyProvideCoordinator(instance);
    }

    public static BulkActivationCoordinatorFactory create(ListingModule module) {
        return new BulkActivationCoordinatorFactory(module);
    }

    /**
     * The null check cannot fire with the shown ListingModule, since it always returns a newly
     * constructed object.
     */
    public static ItemBulkActivationCoordinator proxyProvideCoordinator(ListingModule instance) {
        return Preconditions.checkNotNull(instance.provideItemBulkActivationCoordinator(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
