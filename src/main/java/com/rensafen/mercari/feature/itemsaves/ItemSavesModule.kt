/*
 * Dagger module that wires the item-saves repository to a module-owned thread pool, an RxJava 1
 * subscription set and a Moshi instance. None of the providers is scoped, so each injection builds
 * a new subscription set and a new Moshi. The pool belongs to the module instance.
 */
package com.rensafen.mercari.feature.itemsaves

import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi
import com.rensafen.mercari.instantselling.data.converter.moshi.ObjectAsListJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Module
internal class ItemSavesModule {
    // Five threads run both page loads and retries. Every provided repository shares this pool,
    // as closeRepository leaves the pool running.
    private val executor: Executor = Executors.newFixedThreadPool(5)

    @Provides fun provideItemSavesRepository(itemSavesApi: ItemSavesApi, subscription: CompositeSubscription, moshi: Moshi): ItemSavesRepository {
        return ItemSavesRepository(itemSavesApi, executor, subscription, moshi)
    }

    /**
     * The repository unsubscribes this set on close. In RxJava 1, anything added to an
     * unsubscribed CompositeSubscription is unsubscribed at once, so a closed repository needs a
     * freshly provided set.
     */
    @Provides fun provideRxjava1Subscriptions(): CompositeSubscription {
        return CompositeSubscription()
    }

    @Provides
    fun providesMoshi(): Moshi {
        // Moshi tries factories in the order they were added, so ObjectAsListJsonAdapterFactory
        // wins over the reflection factory for any type it claims.
        return Moshi.Builder()
                .add(ObjectAsListJsonAdapterFactory())
                .add(KotlinJsonAdapterFactory())
                .build()
    }

}
