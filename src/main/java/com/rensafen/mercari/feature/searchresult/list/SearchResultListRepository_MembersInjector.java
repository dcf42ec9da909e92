/*
 * Sets SearchResultListRepository's package-private api field to the given SearchResultApi.
 */
package com.rensafen.mercari.feature.searchresult.list;

import com.rensafen.mercari.feature.searchresult.SearchResultApi;

public final class SearchResultListRepository_MembersInjector {
  public static void injectApi(SearchResultListRepository instance, SearchResultApi api) {
    instance.api = api;
  }
}
