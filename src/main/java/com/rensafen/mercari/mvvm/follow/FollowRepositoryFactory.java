/*
 * A Dagger-style factory that builds a FollowRepository on each get and sets its api field from
 * the provider through FollowRepositoryInjector. create skips that step and leaves api unset.
 */
package com.rensafen.mercari.mvvm.follow;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class FollowRepositoryFactory implements Factory<FollowRepository> {
  private Provider<FollowApi> apiProvider;

  public FollowRepositoryFactory(Provider<FollowApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FollowRepository get() {
    return newInstance(apiProvider);
  }

  public static FollowRepository newInstance(Provider<FollowApi> apiProvider) {
    FollowRepository instance = new FollowRepository();
    FollowRepositoryInjector.injectApi(instance, apiProvider.get());
    return instance;
  }

  public static FollowRepository create() {
    return new FollowRepository();
  }
}
