/*
 * Static helper that assigns an Auth instance directly to an ItemDetailFragment2B field.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.auth.Auth;

public final class ItemDetailFragment2BInjector {
    public static void injectAuth(ItemDetailFragment2B fragment, Auth auth) {
        fragment.auth = auth;
    }
}
