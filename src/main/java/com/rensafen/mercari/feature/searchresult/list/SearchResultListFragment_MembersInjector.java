/*
 * Sets SearchResultListFragment's package-private viewModel field to the given instance.
 */
package com.rensafen.mercari.feature.searchresult.list;

public final class SearchResultListFragment_MembersInjector {
  public static void injectViewModel(SearchResultListFragment instance, SearchResultListViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
