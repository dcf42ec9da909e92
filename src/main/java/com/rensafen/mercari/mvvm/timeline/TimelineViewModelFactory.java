/*
 * Creates TimelineViewModel instances Dagger-style. Each call constructs a new view model and
 * injects a data source, preference stores and Auth through TimelineViewModelInjector.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineViewModelFactory implements Factory {
  private Provider<TimelineDataSource> dataSourceProvider;

  /**
   * One PreferenceStore provider serves both store fields.
   */
  private Provider<PreferenceStore> storeProvider;

  private Provider<Auth> authProvider;

  public TimelineViewModelFactory(Provider<TimelineDataSource> dataSourceProvider,
      Provider<PreferenceStore> storeProvider, Provider<Auth> authProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.storeProvider = storeProvider;
    this.authProvider = authProvider;
  }

  @Override
  public Object get() {
    return createInstance();
  }

  public TimelineViewModel createInstance() {
    return provideInstance(dataSourceProvider, storeProvider, authProvider);
  }

  public static TimelineViewModel provideInstance(Provider<TimelineDataSource> dataSourceProvider,
      Provider<PreferenceStore> storeProvider, Provider<Auth> authProvider) {
    TimelineViewModel instance = new TimelineViewModel();
    TimelineViewModelInjector.setDataSource(instance, dataSourceProvider.get());
    // get() is called once for cacheStore and again for prefStore, so the two fields hold the same
    // object only if the provider returns a shared instance.
    TimelineViewModelInjector.setCacheStore(instance, storeProvider.get());
    TimelineViewModelInjector.setPrefStore(instance, storeProvider.get());
    TimelineViewModelInjector.setAuth(instance, authProvider.get());
    return instance;
  }

  /**
   * Leaves every injected field null.
   */
  public static TimelineViewModel newInstance() {
    return new TimelineViewModel();
  }
}
