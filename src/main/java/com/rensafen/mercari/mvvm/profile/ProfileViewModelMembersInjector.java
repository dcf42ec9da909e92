/*
 * Sets the package-private repository field of a ProfileViewModel, as ProfileViewModelFactory
 * does.
 */
package com.rensafen.mercari.mvvm.profile;

public final class ProfileViewModelMembersInjector {
    public static void injectRepository(ProfileViewModel instance, UserRepository repository) {
        instance.repository = repository;
  }
}
