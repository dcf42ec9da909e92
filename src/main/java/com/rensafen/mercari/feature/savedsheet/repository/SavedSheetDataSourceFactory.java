/*
 * Creates a fresh likes data source each time the paging library asks for one. It publishes the
 * newest source through LiveData, so callers can reach its state and cancel its requests.
 */
package com.rensafen.mercari.feature.savedsheet.repository;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;

import com.rensafen.mercari.feature.savedsheet.LikeApi;
import com.rensafen.mercari.feature.savedsheet.SavedItem;

public class SavedSheetDataSourceFactory extends DataSource.Factory<String, SavedItem> {

    MutableLiveData<SavedSheetDataSource> sourceLiveData = new MutableLiveData<>();
    LikeApi repository;

    public SavedSheetDataSourceFactory(LikeApi repository) {
        this.repository = repository;
    }

    @Override
    public DataSource<String, SavedItem> create() {
        SavedSheetDataSource source = new SavedSheetDataSource(repository);
        sourceLiveData.postValue(source);
        return source;
    }
}
