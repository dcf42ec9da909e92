/*
 * Dagger-style factory that builds a SavedSheetRepository by taking a LikeApi from its provider on
 * each call and passing it to SavedSheetModule. get, provideRepository and resolveRepository all
 * funnel into createRepository.
 */
package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SavedSheetRepositoryFactory implements Factory<SavedSheetRepository> {
  private SavedSheetModule module;

  private Provider<LikeApi> apiProvider;

  public SavedSheetRepositoryFactory(SavedSheetModule module, Provider<LikeApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public SavedSheetRepository get() {
    return provideRepository();
  }

  public SavedSheetRepository provideRepository() {
    return resolveRepository(module, apiProvider);
  }

  public static SavedSheetRepository resolveRepository(
      SavedSheetModule module, Provider<LikeApi> apiProvider) {
    return createRepository(module, apiProvider.get());
  }

  public static SavedSheetRepository createRepository(SavedSheetModule module, LikeApi api) {
    // A null result from the module fails here with this message instead of being returned.
    return Preconditions.checkNotNull(module.provideRepository(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
