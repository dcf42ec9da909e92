/*
 * Sets SearchResultListViewModel's package-private repository field to the given repository.
 */
package com.rensafen.mercari.feature.searchresult.list;

public final class SearchResultListViewModel_MembersInjector {
  public static void injectRepository(SearchResultListViewModel instance,
      SearchResultListRepository repository) {
    instance.repository = repository;
  }
}
