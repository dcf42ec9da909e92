/*
 * Produces the PassThroughCall by passing an OkHttpClient from its provider to
 * ServiceModule.provideApiHttpClient. Its result type matches the Provider<PassThroughCall> that
 * most other factories in this package take. get() runs through resolveFromProviders to
 * provideRetrofitService, which makes the module call and rejects null.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class RetrofitServiceFactory implements Factory<PassThroughCall> {
  private final ServiceModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  @Override
  public PassThroughCall get() {
    // Each call resolves the client again and makes a new module call; nothing is cached here.
    return resolveFromProviders(module, okHttpClientProvider);
  }

  public RetrofitServiceFactory(
      ServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static PassThroughCall resolveFromProviders(
      ServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
      // The only input is the OkHttpClient, resolved just before the module call.
      return provideRetrofitService(module, okHttpClientProvider.get());
  }

  /**
   * Static equivalent of the constructor; each call returns a separate factory.
   */
  public static RetrofitServiceFactory create(
      ServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
      return new RetrofitServiceFactory(module, okHttpClientProvider);
  }

  public static PassThroughCall provideRetrofitService(
      ServiceModule module,
      OkHttpClient okHttpClient) {
      // If the module returns null, this throws NullPointerException with this message.
      return Preconditions.checkNotNull(
      module.provideApiHttpClient(okHttpClient),
      "Cannot return null from a non-@Nullable @Provides method");
  }
}
