package com.rensafen.mercari.feature.settings.privacy;

/**
 * Builds PrivacyReviewViewModel instances with their repository already assigned.
 */
public final class PrivacySettingsFactory implements dagger.a.c {
  private javax.a.a_2<PrivacyReviewRepository> repositoryProvider;

  @Override
  public Object c() {
    return provide();
  }

  public PrivacyReviewViewModel provide() {
    return newInstance(repositoryProvider);
  }

  public static PrivacyReviewViewModel newInstance(javax.a.a_2<PrivacyReviewRepository> repositoryProvider) {
    PrivacyReviewViewModel viewModel = new PrivacyReviewViewModel();
    PrivacySettingsInjector.setPresenter(viewModel, repositoryProvider.c());
    return viewModel;
  }

  /**
   * Leaves the repository unset, so the caller must assign it before use.
   */
  public static PrivacyReviewViewModel newEmptyInstance() {
    return new PrivacyReviewViewModel();
  }

}
