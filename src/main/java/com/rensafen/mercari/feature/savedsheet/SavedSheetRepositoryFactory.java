package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Each get() builds a new repository from the LikeApi that apiProvider returns.
 */
public final class SavedSheetRepositoryFactory implements Factory<SavedSheetViewModel2> {
  private SavedSheetModule module;

  private Provider<LikeApi> apiProvider;

  public SavedSheetRepositoryFactory(SavedSheetModule module, Provider<LikeApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public SavedSheetViewModel2 get() {
    return provideRepository();
  }

  public SavedSheetViewModel2 provideRepository() {
    return resolveRepository(module, apiProvider);
  }

  public static SavedSheetViewModel2 resolveRepository(
      SavedSheetModule module, Provider<LikeApi> apiProvider) {
    return createRepository(module, apiProvider.get());
  }

  public static SavedSheetViewModel2 createRepository(SavedSheetModule module, LikeApi api) {
    // Fails with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideRepository(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
