/*
 * Builds SearchResultListRepository instances. get and provideRepository both call newInstance
 * with the stored provider, which creates a new repository on each call and sets its api from
 * provider.get() through the members injector. The no-argument newInstance returns a repository
 * with api left unset.
 */
package com.rensafen.mercari.feature.searchresult.list;

import com.rensafen.mercari.feature.searchresult.SearchResultApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SearchResultListRepository_Factory implements Factory<SearchResultListRepository> {
  @Override public SearchResultListRepository get() {
    return provideRepository();
  }

  public SearchResultListRepository provideRepository() {
    return newInstance(provider);
  }

  private Provider<SearchResultApi> provider;

  public SearchResultListRepository_Factory(Provider<SearchResultApi> provider) {
    this.provider = provider;
  }

  public static SearchResultListRepository newInstance(Provider<SearchResultApi> provider) {
    SearchResultListRepository instance = new SearchResultListRepository();
    SearchResultListRepository_MembersInjector.injectApi(instance, provider.get());
    return instance;
  }

  public static SearchResultListRepository newInstance() {
    return new SearchResultListRepository();
  }
}
