/*
 * Builds FollowingViewModel instances for dependency injection: get and newInstance create one and
 * set its repository from the provider, while createEmpty leaves the repository unset.
 */
package com.rensafen.mercari.mvvm.follow.following;

import com.rensafen.mercari.mvvm.follow.FollowRepository;

public final class FollowingViewModel_Factory implements dagger.internal.Factory {
    private javax.inject.Provider<FollowRepository> repositoryProvider;

    public FollowingViewModel_Factory(javax.inject.Provider<FollowRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public FollowingViewModel get() {
        return newInstance(repositoryProvider);
    }

    public static FollowingViewModel newInstance(javax.inject.Provider<FollowRepository> repositoryProvider) {
        FollowingViewModel instance = new FollowingViewModel();
        // The provider is asked once per view model built.
        FollowingViewModel_MembersInjector.injectRepository(instance, repositoryProvider.get());
        return instance;
    }

    public static FollowingViewModel createEmpty() {
        return new FollowingViewModel();
    }
}
