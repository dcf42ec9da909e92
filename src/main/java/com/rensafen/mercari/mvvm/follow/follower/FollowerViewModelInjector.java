/*
 * Assigns the package-private repository field of a FollowerViewModel from outside the class; its
 * factory uses it.
 */
package com.rensafen.mercari.mvvm.follow.follower;

import com.rensafen.mercari.mvvm.follow.FollowRepository;

public final class FollowerViewModelInjector {
  public static void injectRepository(FollowerViewModel instance, FollowRepository repository) {
    instance.repository = repository;
  }
}
