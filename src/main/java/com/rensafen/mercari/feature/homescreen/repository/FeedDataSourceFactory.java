/*
 * Creates a fresh FeedDataSource on each create call, sharing one service, preference store and
 * filter. Each new source is posted to sourceLiveData so observers can reach the current source's
 * initialState and afterState. postValue lets create run on any thread, and delivery happens on
 * the main thread.
 */
package com.rensafen.mercari.feature.homescreen.repository;

import android.arch.paging.DataSource;
import android.arch.lifecycle.MutableLiveData;

import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences;
import com.rensafen.mercari.feature.homescreen.HomeService;
import com.rensafen.mercari.feature.homescreen.model.FeedElement;

public class FeedDataSourceFactory extends DataSource.Factory<Integer, FeedElement> {

    HomeService homeApi;
    PreferenceStore preferences;
    HomeFilterPreferences homeFilter;
    MutableLiveData<FeedDataSource> sourceLiveData = new MutableLiveData<>();

    public FeedDataSourceFactory(HomeService homeApi,
                                 PreferenceStore preferences,
                                 HomeFilterPreferences homeFilter) {

        this.homeApi = homeApi;
        this.preferences = preferences;
        this.homeFilter = homeFilter;
    }

    @Override
    public DataSource<Integer, FeedElement> create() {
        FeedDataSource source = new FeedDataSource(homeApi, preferences, homeFilter);
        sourceLiveData.postValue(source);
        return source;
    }
}
