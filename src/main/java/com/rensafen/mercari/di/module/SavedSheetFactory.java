/*
 * Yields a LikeApi by running ServiceModule.provideHomeScreenApi on a PassThroughCall and a
 * RequestFactory taken from the providers. Nothing is memoised, so repeated get() calls reach the
 * module repeatedly. A null result is rejected with an exception.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.feature.savedsheet.LikeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SavedSheetFactory implements Factory<LikeApi> {
  private ServiceModule module;

  private Provider<ApiCall.PassThroughCall> callProvider;

  /**
   * The RequestFactory source. Bound elsewhere to something like ApiServiceFactory, each lookup
   * would rebuild the request factory from the current application and auth.
   */
  private Provider<RequestFactory> requestFactoryProvider;

  public SavedSheetFactory(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    this.module = module;
    this.callProvider = callProvider;
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public LikeApi get() {
    return provideInstance(module, callProvider, requestFactoryProvider);
  }

  public static LikeApi provideInstance(ServiceModule module,
      Provider<ApiCall.PassThroughCall> callProvider,
      Provider<RequestFactory> requestFactoryProvider) {
    // The two providers are resolved in argument order before the module is touched.
    return provide(module, callProvider.get(), requestFactoryProvider.get());
  }

  /**
   * Proxies {@link ServiceModule#provideHomeScreenApi(ApiCall.PassThroughCall, RequestFactory)}.
   */
  public static LikeApi provide(ServiceModule module, ApiCall.PassThroughCall call,
      RequestFactory requestFactory) {
    // This returns the module's LikeApi as is, or throws NullPointerException with this message
    // when the module gives null.
    return Preconditions.checkNotNull(
        module.provideHomeScreenApi(call, requestFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
