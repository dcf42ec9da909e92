/*
 * Builds UserRepository instances for Dagger; each get or create makes a new repository and
 * injects the UserApi from the provider.
 */
package com.rensafen.mercari.mvvm.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepositoryFactory implements Factory<UserRepository> {
  private Provider<UserApi> userApiProvider;

  public UserRepositoryFactory(Provider<UserApi> userApiProvider) {
    this.userApiProvider = userApiProvider;
  }

  @Override
  public UserRepository get() {
    return create();
  }

  public UserRepository create() {
    return createWithProvider(userApiProvider);
  }

  public static UserRepository createWithProvider(Provider<UserApi> userApiProvider) {
        UserRepository instance = new UserRepository();
        UserRepositoryMembersInjector.injectApi(instance, userApiProvider.get());
    return instance;
  }

  /**
   * Returns a repository whose api stays null until UserRepositoryMembersInjector.injectApi sets
   * it.
   */
  public static UserRepository createEmpty() {
    return new UserRepository();
  }
}
