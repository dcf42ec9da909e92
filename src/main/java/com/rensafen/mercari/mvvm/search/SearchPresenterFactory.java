/*
 * Creates a new SearchPresenter on each get() and assigns it the model from modelProvider;
 * createEmpty returns a presenter with no model, whose load methods then fail on the null model.
 */
package com.rensafen.mercari.mvvm.search;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchPresenterFactory implements Factory {
  private Provider<SearchModel> modelProvider;

  public SearchPresenterFactory(Provider<SearchModel> modelProvider) {
    this.modelProvider = modelProvider;
  }

  @Override
  public Object get() {
    return createPresenter();
  }
  
  public SearchPresenter createPresenter(){
    return newInstance(modelProvider);
  }
  
  
  public static SearchPresenter newInstance(Provider<SearchModel> modelProvider) {
    SearchPresenter instance = new SearchPresenter();
    SearchPresenterMembersInjector.injectModel(instance, modelProvider.get());
    return instance;
  }
  public static SearchPresenter createEmpty() {
    return new SearchPresenter();
  }
}
