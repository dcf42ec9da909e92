/*
 * Sets the package-private repository field that FollowingViewModel's loads and follow calls use.
 */
package com.rensafen.mercari.mvvm.follow.following;

import com.rensafen.mercari.mvvm.follow.FollowRepository;

public final class FollowingViewModel_MembersInjector {

    public static void injectRepository(FollowingViewModel instance, FollowRepository repository) {
        instance.repository = repository;
    }
}
