/*
 * Hands the preference store to the view as its invite code provider by writing the view's field
 * directly.
 */
package com.rensafen.mercari.ui;

import com.rensafen.mercari.draft.PreferenceStore;

public final class InviteBannerBinder {

    public static void bindListener(final InviteBannerView view, PreferenceStore preference) {
        view.inviteCodeProvider = preference;
    }
}
