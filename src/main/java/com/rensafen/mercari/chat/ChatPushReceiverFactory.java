/*
 * Supplies ChatPushReceiver instances through ChatPushModule, with a null check on the result.
 */
package com.rensafen.mercari.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatPushReceiverFactory implements Factory<ChatPushReceiver> {
  private final ChatPushModule module;

  public ChatPushReceiverFactory(ChatPushModule module) {
    this.module = module;
  }

  @Override
  public ChatPushReceiver get() {
    // ChatPushModule builds a new receiver per call, so each get() returns a receiver with its own
    // message subject and connected flag. Subscribers of one receiver do not see pushes fed to
    // another.
    return getFromModule(module);
  }

  public static ChatPushReceiver getFromModule(ChatPushModule module) {
    return providePushReceiver(module);
  }

  public static ChatPushReceiverFactory newFactory(ChatPushModule module) {
    return new ChatPushReceiverFactory(module);
  }

  public static ChatPushReceiver providePushReceiver(ChatPushModule instance) {
    return Preconditions.checkNotNull(
        instance.providePushReceiver(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

}
