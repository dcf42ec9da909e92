/*
 * Builds ProfileViewModel instances for Dagger; each call to get or create makes a new one and
 * injects a UserRepository taken from the provider.
 */
package com.rensafen.mercari.mvvm.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModelFactory implements Factory<ProfileViewModel> {
  private Provider<UserRepository> repositoryProvider;

  public ProfileViewModelFactory(Provider<UserRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    return create();
  }

  public ProfileViewModel create() {
    return createWithProvider(repositoryProvider);
  }

  public static ProfileViewModel createWithProvider(Provider<UserRepository> repositoryProvider) {
        ProfileViewModel instance = new ProfileViewModel();
        // The provider is asked once per instance, so whether view models share a repository
        // depends on that provider.
        ProfileViewModelMembersInjector.injectRepository(instance, repositoryProvider.get());
    return instance;
  }

  /**
   * Leaves repository unset, so the caller must inject it before loading or toggling.
   */
  public static ProfileViewModel createEmpty() {
    return new ProfileViewModel();
  }
}
