package com.rensafen.mercari.ui;

import com.rensafen.mercari.draft.PreferenceStore;

/**
 * Sets the injected field of InviteBannerView, which is package-private.
 */
public final class InviteBannerViewInjector {
  public static void injectInviteCodeProvider(InviteBannerView view, PreferenceStore preferences) {
    view.inviteCodeProvider = preferences;
  }
}
