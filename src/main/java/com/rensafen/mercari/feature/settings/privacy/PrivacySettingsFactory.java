/*
 * Builds PrivacyReviewViewModel instances for dependency injection. get and provide both go
 * through newInstance, which creates the view model and then stores a repository taken from the
 * provider through PrivacySettingsInjector.
 */
package com.rensafen.mercari.feature.settings.privacy;

public final class PrivacySettingsFactory implements dagger.internal.Factory {
  private javax.inject.Provider<PrivacyReviewRepository> repositoryProvider;

  @Override
  public Object get() {
    return provide();
  }

  public PrivacyReviewViewModel provide() {
    return newInstance(repositoryProvider);
  }

  public static PrivacyReviewViewModel newInstance(javax.inject.Provider<PrivacyReviewRepository> repositoryProvider) {
    PrivacyReviewViewModel viewModel = new PrivacyReviewViewModel();
    PrivacySettingsInjector.setRepository(viewModel, repositoryProvider.get());
    return viewModel;
  }

  /**
   * Returns a view model whose repository field is never set.
   */
  public static PrivacyReviewViewModel newEmptyInstance() {
    return new PrivacyReviewViewModel();
  }

}
