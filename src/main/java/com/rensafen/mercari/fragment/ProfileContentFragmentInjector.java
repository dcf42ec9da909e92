/*
 * Static helpers that assign a ProfileViewModel, an ErrorHandler and an Auth directly to fields of
 * the nested ProfileFragment.ProfileContentFragment. None of them checks for null or depends on
 * call order.
 */
package com.rensafen.mercari.fragment;

import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.mvvm.profile.ProfileViewModel;

public final class ProfileContentFragmentInjector {
    /**
     * The parameter is named profileRepository, but it is stored in the profileViewModel field.
     */
    public static void injectProfileRepository(ProfileFragment.ProfileContentFragment fragment, ProfileViewModel profileRepository) {
        fragment.profileViewModel = profileRepository;
    }

    public static void injectErrorHandler(ProfileFragment.ProfileContentFragment fragment, ErrorHandler errorHandler) {
        fragment.errorHandler = errorHandler;
    }

    public static void injectAuth(ProfileFragment.ProfileContentFragment fragment, Auth auth) {
        fragment.auth = auth;
    }
}
