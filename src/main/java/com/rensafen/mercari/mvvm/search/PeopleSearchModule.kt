/*
 * Dagger module that supplies a Moshi with ObjectAsListJsonAdapterFactory, a new
 * CompositeSubscription, and a UsersRepository built from the user API, those two objects and a
 * five-thread I/O pool.
 */
package com.rensafen.mercari.mvvm.search

import com.rensafen.mercari.api.endpoints.UserApi
import com.rensafen.mercari.instantselling.data.converter.moshi.ObjectAsListJsonAdapterFactory
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executors

@JvmSuppressWildcards
@Module
class PeopleSearchModule {


    @Provides
    fun provideItemSavesRepository(api: UserApi, moshi: Moshi, subscription: CompositeSubscription): UsersRepository {
        // There is no scope annotation, so each provision creates its own five-thread pool.
        val ioExecutor = Executors.newFixedThreadPool(5)
        return UsersRepository(api,ioExecutor,subscription, moshi)
    }

    @Provides
    fun providesMoshi(): Moshi =
            Moshi.Builder()
                    .add(ObjectAsListJsonAdapterFactory())
                    .build()


    @Provides
    fun provideRxjava1Subscriptions() = CompositeSubscription()
}
