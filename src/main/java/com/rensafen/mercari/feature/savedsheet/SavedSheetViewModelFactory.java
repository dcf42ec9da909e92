/*
 * Dagger-style factory that builds a SavedSheetViewModel by taking a repository from its provider
 * on each call and handing it to SavedSheetModule. The instance methods delegate to the static
 * resolveViewModel and createViewModel.
 */
package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SavedSheetViewModelFactory implements Factory<SavedSheetViewModel> {
  private SavedSheetModule module;

  private Provider<SavedSheetRepository> repositoryProvider;

  public SavedSheetViewModelFactory(
      SavedSheetModule module, Provider<SavedSheetRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SavedSheetViewModel get() {
    return provideViewModel();
  }

  public SavedSheetViewModel provideViewModel() {
    return resolveViewModel(module, repositoryProvider);
  }

  public static SavedSheetViewModel resolveViewModel(
      SavedSheetModule module, Provider<SavedSheetRepository> repositoryProvider) {
    return createViewModel(module, repositoryProvider.get());
  }

  public static SavedSheetViewModel createViewModel(
      SavedSheetModule module, SavedSheetRepository repository) {
    // A null result from the module fails here with this message instead of being returned.
    return Preconditions.checkNotNull(module.provideViewModel(repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
