/*
 * Builds the repository from a LikeApi and the view model from that repository, each as a new
 * instance.
 */
package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetRepository;

public class SavedSheetModule {

    public SavedSheetRepository provideRepository(LikeApi api) {
        return new SavedSheetRepository(api);
    }

    public SavedSheetViewModel provideViewModel(SavedSheetRepository repository) {
        return new SavedSheetViewModel(repository);
    }

}
