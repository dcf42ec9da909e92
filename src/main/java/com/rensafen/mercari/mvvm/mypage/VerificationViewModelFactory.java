/*
 * Builds a new VerificationViewModel on each get, taking the FacebookApi from its provider at that
 * moment. Nothing is cached, so every call yields a separate ViewModel.
 */
package com.rensafen.mercari.mvvm.mypage;

import com.rensafen.mercari.api.endpoints.FacebookApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerificationViewModelFactory implements Factory<VerificationViewModel> {
  private final Provider<FacebookApi> apiProvider;

  public VerificationViewModelFactory(Provider<FacebookApi> apiProvider) {  
    this.apiProvider = apiProvider;
  }

  @Override
  public VerificationViewModel get() {  
    return provideInstance(apiProvider);
  }

  public static VerificationViewModel provideInstance(Provider<FacebookApi> apiProvider) {
    return new VerificationViewModel(apiProvider.get());
  }

  public static VerificationViewModelFactory create(Provider<FacebookApi> apiProvider) {  
    return new VerificationViewModelFactory(apiProvider);
  }
}
