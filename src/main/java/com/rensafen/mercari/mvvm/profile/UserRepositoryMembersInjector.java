/*
 * Sets the package-private api field of a UserRepository, as UserRepositoryFactory does.
 */
package com.rensafen.mercari.mvvm.profile;

public final class UserRepositoryMembersInjector {
    public static void injectApi(UserRepository instance, UserApi api) {
        instance.api = api;
  }
}
