/*
 * Supplies Moshi from ItemSavesModule.providesMoshi, routing get() through provideMoshi to
 * provideMoshiNonNull.
 */
package com.rensafen.mercari.feature.itemsaves;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiFactory implements Factory<Moshi> {
  private final ItemSavesModule module;

  public MoshiFactory(ItemSavesModule module) {
    this.module = module;
  }

  @Override
  public Moshi get() {
    return provideMoshi(module);
  }

  public static Moshi provideMoshi(ItemSavesModule module) {
    return provideMoshiNonNull(module);
  }

  public static MoshiFactory create(ItemSavesModule module) {
    return new MoshiFactory(module);
  }

  public static Moshi provideMoshiNonNull(ItemSavesModule instance) {
    // A null from the module raises a NullPointerException carrying this message instead of being
    // returned.
    return Preconditions.checkNotNull(instance.providesMoshi(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
