/*
 * Sets a SlideMenuFragment's unreadRepository field directly to the given provider, replacing
 * whatever it held.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.chat.UnreadStatusProvider;

public final class SlideMenuFragmentHelper {
    public static void setFragmentChat(SlideMenuFragment fragment, UnreadStatusProvider unreadRepository) {
        fragment.unreadRepository = unreadRepository;
    }
}
