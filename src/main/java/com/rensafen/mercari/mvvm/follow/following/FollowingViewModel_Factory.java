package com.rensafen.mercari.mvvm.follow.following;

import com.rensafen.mercari.mvvm.follow.FollowRepository;

/**
 * Each get builds a new FollowingViewModel and sets its repository from the provider.
 */
public final class FollowingViewModel_Factory implements dagger.a.c {
    private javax.a.a_2<FollowRepository> repositoryProvider;

    @Override
    public Object c() {
        return get();
    }

    public FollowingViewModel get() {
        return newInstance(repositoryProvider);
    }

    public static FollowingViewModel newInstance(javax.a.a_2<FollowRepository> repositoryProvider) {
        FollowingViewModel instance = new FollowingViewModel();
        FollowingViewModel_MembersInjector.injectRepository(instance, repositoryProvider.c());
        return instance;
    }

    /**
     * Unlike newInstance, this leaves repository unset.
     */
    public static FollowingViewModel createEmpty() {
        return new FollowingViewModel();
    }
}
