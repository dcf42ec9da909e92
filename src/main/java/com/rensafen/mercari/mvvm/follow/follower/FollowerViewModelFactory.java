/*
 * A Dagger-style factory that builds a new FollowerViewModel on every get and injects a repository
 * from the provider through FollowerViewModelInjector. create skips that step and leaves the
 * repository unset.
 */
package com.rensafen.mercari.mvvm.follow.follower;

import javax.inject.Provider;

import com.rensafen.mercari.mvvm.follow.FollowRepository;

import dagger.internal.Factory;

public final class FollowerViewModelFactory implements Factory<FollowerViewModel> {
  private Provider<FollowRepository> repositoryProvider;

  public FollowerViewModelFactory(Provider<FollowRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FollowerViewModel get() {
    return newInstance(repositoryProvider);
  }

  public static FollowerViewModel newInstance(Provider<FollowRepository> repositoryProvider) {
    FollowerViewModel instance = new FollowerViewModel();
    FollowerViewModelInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static FollowerViewModel create() {
    return new FollowerViewModel();
  }
}
