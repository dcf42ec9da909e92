/*
 * Supplies the CompositeSubscription returned by ItemSavesModule.provideRxjava1Subscriptions.
 * get() goes through provideSubscriptions to provideSubscriptionsNonNull, and create() only stores
 * the module.
 */
package com.rensafen.mercari.feature.itemsaves;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.subscriptions.CompositeSubscription;

public final class SubscriptionsFactory implements Factory<CompositeSubscription> {
  private final ItemSavesModule module;

  public SubscriptionsFactory(ItemSavesModule module) {
    this.module = module;
  }

  @Override
  public CompositeSubscription get() {
    return provideSubscriptions(module);
  }

  public static CompositeSubscription provideSubscriptions(ItemSavesModule module) {
    return provideSubscriptionsNonNull(module);
  }

  public static SubscriptionsFactory create(ItemSavesModule module) {
    return new SubscriptionsFactory(module);
  }

  public static CompositeSubscription provideSubscriptionsNonNull(ItemSavesModule instance) {
    // Whether callers share one CompositeSubscription depends on what the module method returns;
    // this class only adds the null check, which throws with this message.
    return Preconditions.checkNotNull(instance.provideRxjava1Subscriptions(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
