/*
 * Yields a PrivacyReviewApi by passing a PassThroughCall and a RequestFactory from the providers
 * into ServiceModule.providePrivacyApi. get() forwards to the static provideInstance, which
 * unwraps both providers and then calls the static provide. Every call repeats that chain, and no
 * value is stored between calls.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.settings.privacy.PrivacyReviewApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PrivacySettingFactory implements Factory<PrivacyReviewApi> {
  private ServiceModule module;

  /**
   * This provider is queried on every get(). A scope, if it has one, is what lets calls share one
   * call object.
   */
  private Provider<ApiCall.PassThroughCall> callProvider;

  private Provider<RequestFactory> requestFactoryProvider;

  public PrivacySettingFactory(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    this.module = module;
    this.callProvider = callProvider;
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public PrivacyReviewApi get() {
    return provideInstance(module, callProvider, requestFactoryProvider);
  }

  public static PrivacyReviewApi provideInstance(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    // The arguments are unwrapped left to right, so callProvider.get() runs before
    // requestFactoryProvider.get().
    return provide(module, callProvider.get(), requestFactoryProvider.get());
  }

  /**
   * Proxies {@link ServiceModule#providePrivacyApi(ApiCall.PassThroughCall, RequestFactory)}.
   */
  public static PrivacyReviewApi provide(ServiceModule module, ApiCall.PassThroughCall call,
      RequestFactory requestFactory) {
    // A null from providePrivacyApi causes a NullPointerException with this message rather than
    // being returned.
    return Preconditions.checkNotNull(
        module.providePrivacyApi(call, requestFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
