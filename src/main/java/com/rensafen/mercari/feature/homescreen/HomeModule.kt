package com.rensafen.mercari.feature.homescreen

import com.rensafen.mercari.feature.homefilter.SizeGroupStorage
import com.rensafen.mercari.feature.homescreen.repository.HomeRepository
import com.rensafen.mercari.storage.KeyValueStorage
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class HomeModule {
    fun provideSubscriptions(): CompositeSubscription = CompositeSubscription()

    fun provideHomeRepository(
            homeApi: HomeApi,
            subscription: CompositeSubscription,
            commonPref: KeyValueStorage,
            sizeGroupStorage: SizeGroupStorage
    ):
            HomeRepository {
        // Each call builds a new pool of five threads, so every repository gets its own executor
        // rather than sharing one.
        val executor: Executor = Executors.newFixedThreadPool(5)
        return HomeRepository(homeApi, executor, subscription, commonPref, sizeGroupStorage)
    }
}
