/*
 * Static helpers that assign an Auth, a PreferenceStore and a ViewModelProvider.Factory directly
 * to a MyPageFragment's fields. Each is a plain assignment with no checks, so call order does not
 * matter.
 */
package com.rensafen.mercari.fragment;

import android.arch.lifecycle.ViewModelProvider;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;

public final class MyPageFragmentInjector {
    public static void injectAuth(MyPageFragment fragment, Auth auth) {
        fragment.auth = auth;
    }

    /**
     * The PreferenceStore is stored in the field named viewModelFactoryOptions.
     */
    public static void injectViewModelFactoryOptions(MyPageFragment fragment, PreferenceStore viewModelFactoryOptions) {
        fragment.viewModelFactoryOptions = viewModelFactoryOptions;
    }

    public static void injectViewModelFactory(MyPageFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
