/*
 * Assigns SearchPresenter's package-private model field for SearchPresenterFactory, replacing any
 * earlier value.
 */
package com.rensafen.mercari.mvvm.search;

public final class SearchPresenterMembersInjector {
  
  public static void injectModel(SearchPresenter instance, SearchModel value) {
    instance.model = value;
  }

}
