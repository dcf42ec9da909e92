/*
 * Dagger module that builds the search result repository, handing it the injected SearchResultApi
 * and an RxJava 1 CompositeSubscription. The subscription provider has no scope annotation, so
 * each injection gets a new CompositeSubscription.
 */
package com.rensafen.mercari.feature.searchresult

import com.rensafen.mercari.feature.searchresult.repository.SearchResultRepository
import dagger.Module
import dagger.Provides
import rx.subscriptions.CompositeSubscription

@Module
class SearchResultModule {

    @Provides
    fun provideRxjava1Subscriptions(): CompositeSubscription = CompositeSubscription()

    @Provides
    fun provideSearchResultRepository(
            searchResultApi: SearchResultApi,
            subscription: CompositeSubscription
    ): SearchResultRepository = SearchResultRepository(
            searchResultApi = searchResultApi,
            subscription = subscription
    )
}
