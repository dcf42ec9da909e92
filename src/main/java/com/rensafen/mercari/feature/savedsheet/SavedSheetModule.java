package com.rensafen.mercari.feature.savedsheet;

import com.rensafen.mercari.feature.savedsheet.repository.SavedSheetViewModel2;

/**
 * Every call builds a new instance; nothing here is cached.
 */
public class SavedSheetModule {

    public SavedSheetViewModel2 provideRepository(LikeApi api) {
        return new SavedSheetViewModel2(api);
    }

    public SavedSheetViewModel provideViewModel(SavedSheetViewModel2 repository) {
        return new SavedSheetViewModel(repository);
    }

}
