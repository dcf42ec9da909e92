/*
 * A Dagger factory that builds a new repository on every get and injects the api taken from the
 * provider. proxyGet returns a repository whose api is left unset.
 */
package com.rensafen.mercari.feature.settings.notification;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingNotificationRepositoryFactory implements Factory {
  private Provider<SettingNotificationApi> apiProvider;

  public SettingNotificationRepositoryFactory(Provider<SettingNotificationApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public Object get() {
    return getRepository();
  }

  public SettingNotificationRepository getRepository() {
    return create(apiProvider);
  }

  public static SettingNotificationRepository create(
      Provider<SettingNotificationApi> apiProvider) {
    SettingNotificationRepository repository = new SettingNotificationRepository();
    // The api is assigned after construction because the repository takes no constructor
    // arguments.
    SettingNotificationRepositoryInjector.injectApi(repository, apiProvider.get());
    return repository;
  }

  public static SettingNotificationRepository proxyGet() {
    return new SettingNotificationRepository();
  }
}
