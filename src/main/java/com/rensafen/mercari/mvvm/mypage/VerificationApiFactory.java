/*
 * Supplies a FacebookApi to the dependency graph. get reads the call configuration and the request
 * factory from their providers and hands both to VerificationApiModule, which builds the client; a
 * null result is rejected rather than injected.
 */
package com.rensafen.mercari.mvvm.mypage;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.FacebookApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VerificationApiFactory implements Factory<FacebookApi> {
  private final VerificationApiModule module;
  private final Provider<ApiCall.PassThroughCall> configProvider;
  private final Provider<RequestFactory> clientProvider;

  public VerificationApiFactory(VerificationApiModule module, Provider<ApiCall.PassThroughCall> configProvider, Provider<RequestFactory> clientProvider) {  
    this.module = module;
    this.configProvider = configProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public FacebookApi get() {  
    return provideInstance(module, configProvider, clientProvider);
  }

  public static FacebookApi provideInstance(VerificationApiModule module, Provider<ApiCall.PassThroughCall> configProvider, Provider<RequestFactory> clientProvider) {
    // Both providers are read again on every call and nothing is stored here, so whether callers
    // share one client depends only on how those providers are scoped.
    return proxyProvideVerificationApi(module, configProvider.get(), clientProvider.get());
  }

  public static VerificationApiFactory create(VerificationApiModule module, Provider<ApiCall.PassThroughCall> configProvider, Provider<RequestFactory> clientProvider) {  
    return new VerificationApiFactory(module, configProvider, clientProvider);
  }

  /**
   * Use this static path when the config and client are already in hand; a null from the module
   * throws NullPointerException with the message below.
   */
  public static FacebookApi proxyProvideVerificationApi(VerificationApiModule module, ApiCall.PassThroughCall config, RequestFactory client) {
    return Preconditions.checkNotNull(
        module.provideVerificationApi(config, client), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
