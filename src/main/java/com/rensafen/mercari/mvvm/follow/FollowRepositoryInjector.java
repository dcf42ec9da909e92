/*
 * Assigns the package-private api field of a FollowRepository from outside its constructor.
 */
package com.rensafen.mercari.mvvm.follow;

public final class FollowRepositoryInjector {
  public static void injectApi(FollowRepository instance, FollowApi api) {
    instance.api = api;
  }
}
