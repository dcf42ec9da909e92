/*
 * Builds the home screen's collaborators: a new CompositeSubscription per call, and a
 * HomeRepository wired with the given service, subscription and preference stores plus its own
 * executor.
 */
package com.rensafen.mercari.feature.homescreen

import com.rensafen.mercari.draft.PreferenceStore
import com.rensafen.mercari.feature.homefilter.HomeFilterPreferences
import com.rensafen.mercari.feature.homescreen.repository.HomeRepository
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class HomeModule {
    fun provideSubscriptions(): CompositeSubscription = CompositeSubscription()

    fun provideHomeRepository(
            homeApi: HomeService,
            subscription: CompositeSubscription,
            commonPref: PreferenceStore,
            sizeGroupStorage: HomeFilterPreferences
    ):
            HomeRepository {
        // Every call makes a separate fixed pool of five threads for that repository.
        val executor: Executor = Executors.newFixedThreadPool(5)
        return HomeRepository(homeApi, executor, subscription, commonPref, sizeGroupStorage)
    }
}
