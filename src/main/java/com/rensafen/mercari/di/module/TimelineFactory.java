/*
 * Yields a TimelineApi from ServiceModule.provideExploreApi, given a PassThroughCall and a
 * RequestFactory from the providers. Nothing is cached, so each get() repeats the provider lookups
 * and the module call. A null from the module becomes an exception instead of a returned value.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.mvvm.timeline.TimelineApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimelineFactory implements Factory<TimelineApi> {
  private ServiceModule module;

  /**
   * Queried on every provision. Sharing one call object across consumers depends on this
   * provider's own scope.
   */
  private Provider<ApiCall.PassThroughCall> callProvider;

  private Provider<RequestFactory> requestFactoryProvider;

  public TimelineFactory(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    this.module = module;
    this.callProvider = callProvider;
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public TimelineApi get() {
    return provideInstance(module, callProvider, requestFactoryProvider);
  }

  public static TimelineApi provideInstance(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    // The call provider is resolved first and the request factory provider second, matching Java's
    // argument evaluation order.
    return provide(module, callProvider.get(), requestFactoryProvider.get());
  }

  /**
   * Proxies {@link ServiceModule#provideExploreApi(ApiCall.PassThroughCall, RequestFactory)}.
   */
  public static TimelineApi provide(ServiceModule module, ApiCall.PassThroughCall call,
      RequestFactory requestFactory) {
    // NullPointerException with this message is thrown if provideExploreApi returns null, so a
    // TimelineApi from here is never null.
    return Preconditions.checkNotNull(
        module.provideExploreApi(call, requestFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
