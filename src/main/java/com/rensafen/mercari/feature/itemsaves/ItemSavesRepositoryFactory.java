/*
 * Supplies an ItemSavesRepository by asking the module's provideItemSavesRepository for one, built
 * from an ItemSavesApi, a CompositeSubscription and a Moshi instance. get() hands off to the
 * static provideRepository. Its Provider overload resolves the three dependencies and passes them
 * to the value overload, which rejects a null result. The constructor and create() only store the
 * module and providers, so no dependency is resolved until get() runs.
 */
package com.rensafen.mercari.feature.itemsaves;

import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi;
import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.subscriptions.CompositeSubscription;

public final class ItemSavesRepositoryFactory implements Factory<ItemSavesRepository> {
  private final ItemSavesModule module;

  private final Provider<ItemSavesApi> itemsApiProvider;

  private final Provider<CompositeSubscription> subscriptionsProvider;

  private final Provider<Moshi> moshiProvider;

  public ItemSavesRepositoryFactory(
      ItemSavesModule module,
      Provider<ItemSavesApi> itemsApiProvider,
      Provider<CompositeSubscription> subscriptionsProvider,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.itemsApiProvider = itemsApiProvider;
    this.subscriptionsProvider = subscriptionsProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ItemSavesRepository get() {
    return provideRepository(module, itemsApiProvider, subscriptionsProvider, moshiProvider);
  }

  public static ItemSavesRepository provideRepository(
      ItemSavesModule module,
      Provider<ItemSavesApi> itemsApiProvider,
      Provider<CompositeSubscription> subscriptionsProvider,
      Provider<Moshi> moshiProvider) {
    // Each provider's get() runs once per call, so whether the repository receives shared or fresh
    // dependencies depends on how those providers are scoped.
    return provideRepository(
        module, itemsApiProvider.get(), subscriptionsProvider.get(), moshiProvider.get());
  }

  public static ItemSavesRepositoryFactory create(
      ItemSavesModule module,
      Provider<ItemSavesApi> itemsApiProvider,
      Provider<CompositeSubscription> subscriptionsProvider,
      Provider<Moshi> moshiProvider) {
    return new ItemSavesRepositoryFactory(
        module, itemsApiProvider, subscriptionsProvider, moshiProvider);
  }

  public static ItemSavesRepository provideRepository(
      ItemSavesModule instance,
      ItemSavesApi itemsApi,
      CompositeSubscription subscriptions,
      Moshi moshi) {
    // checkNotNull throws a NullPointerException with this message when the module returns null,
    // so callers never receive null from here.
    return Preconditions.checkNotNull(
        instance.provideItemSavesRepository(itemsApi, subscriptions, moshi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
