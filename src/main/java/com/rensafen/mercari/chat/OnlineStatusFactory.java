/*
 * Supplies the chat online-status BooleanSource from ChatPushModule, with a null check on the
 * result.
 */
package com.rensafen.mercari.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OnlineStatusFactory implements Factory<BooleanSource> {
  private final ChatPushModule module;

  public OnlineStatusFactory(ChatPushModule module) {
    this.module = module;
  }

  @Override
  public BooleanSource get() {
    // ChatPushModule returns a new source on each call. Its load() emits false once and completes,
    // so every instance reports offline.
    return getFromModule(module);
  }

  public static BooleanSource getFromModule(ChatPushModule module) {
    return provideOnlineStatus(module);
  }

  public static OnlineStatusFactory newFactory(ChatPushModule module) {
    return new OnlineStatusFactory(module);
  }

  public static BooleanSource provideOnlineStatus(ChatPushModule instance) {
    return Preconditions.checkNotNull(
        instance.provideOnlineStatus(), "Cannot return null from a non-@Nullable @Provides method");
  }

}
