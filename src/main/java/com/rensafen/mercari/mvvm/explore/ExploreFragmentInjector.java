/*
 * Static setters that fill ExploreFragment's package-private viewModel and auth fields from
 * outside the class.
 */
package com.rensafen.mercari.mvvm.explore;

import com.rensafen.mercari.auth.Auth;

// Sets the injected fields of ExploreFragment
public final class ExploreFragmentInjector {
    public static void setAuth(ExploreFragment instance, Auth auth) {
        instance.auth = auth;
    }

    public static void setViewModel(ExploreFragment instance, ExploreViewModel exploreViewModel) {
        instance.viewModel = exploreViewModel;
    }
}
