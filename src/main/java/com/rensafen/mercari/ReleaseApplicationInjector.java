/*
 * Sets the startupInitializer field of a ReleaseThisApplication instance to the given handler.
 */
package com.rensafen.mercari;

import com.rensafen.mercari.ui.UriHandler;

public final class ReleaseApplicationInjector {
  public static void injectStartupInitializer(ReleaseThisApplication instance, UriHandler startupInitializer) {
    instance.startupInitializer = startupInitializer;
  }
}
