/*
 * Builds SearchResultListViewModel instances. get and provideViewModel call newInstance with the
 * stored provider, which creates a new view model each time and sets its repository from
 * provider.get() through the members injector. The no-argument newInstance leaves repository
 * unset.
 */
package com.rensafen.mercari.feature.searchresult.list;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SearchResultListViewModel_Factory implements Factory<SearchResultListViewModel> {
  @Override public SearchResultListViewModel get() {
    return provideViewModel();
  }

  public SearchResultListViewModel provideViewModel() {
    return newInstance(provider);
  }

  private Provider<SearchResultListRepository> provider;

  public SearchResultListViewModel_Factory(Provider<SearchResultListRepository> provider) {
    this.provider = provider;
  }

  public static SearchResultListViewModel newInstance(Provider<SearchResultListRepository> provider) {
    SearchResultListViewModel instance = new SearchResultListViewModel();
    SearchResultListViewModel_MembersInjector.injectRepository(instance, provider.get());
    return instance;
  }

  public static SearchResultListViewModel newInstance() {
    return new SearchResultListViewModel();
  }
}
