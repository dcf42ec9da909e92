/*
 * Builds and hands out the app's data layer: a lazily created database, two network APIs on the
 * same base URL, and a single-threaded disk executor. getRepository builds a
 * DbConversationRepository from these through the open getters, so a subclass can replace any of
 * them, and keeps the result in a cache shared by all instances. getConversationRepository instead
 * combines memory and database data sources from their getInstance factories.
 */
package com.rensafen.mercari.instantselling

import android.app.Application
import android.util.LruCache
import com.rensafen.mercari.instantselling.data.api.ConversationApi
import com.rensafen.mercari.instantselling.data.api.InstantOfferApi
import com.rensafen.mercari.instantselling.data.resource.ContextAnalyticsLogger
import com.rensafen.mercari.instantselling.data.source.ConversationRepository
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository
import com.rensafen.mercari.instantselling.data.source.db.DbConversationRepository
import com.rensafen.mercari.instantselling.data.source.db.DBConversationDataSource
import com.rensafen.mercari.instantselling.data.source.db.InstantSaleDatabase
import com.rensafen.mercari.instantselling.data.source.memory.MemoryConversationDataSource
import okhttp3.HttpUrl
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Default service locator, providing default implementation for repositories.
 */
open class DefaultServiceLocator(val app: Application, val useInMemoryDb: Boolean) : ServiceLocator {

    /**
     * A single thread, so disk work given to the repository runs in the order it was submitted.
     */
    private val diskIoExecutor = Executors.newSingleThreadExecutor()
    private val networkExecutor = Executors.newFixedThreadPool(5)

    /**
     * Created on first access and reused after that; useInMemoryDb is passed straight to
     * InstantSaleDatabase.create.
     */
    val db by lazy {
        InstantSaleDatabase.create(app, useInMemoryDb)
    }

    private val convoApi by lazy {
        ConversationApi.create(HttpUrl.parse("https://api.dev.example/")!!, app)
    }

    private val isApi by lazy {
        InstantOfferApi.create(HttpUrl.parse("https://api.dev.example/")!!, app)
    }

    override fun getConversationRepository(): ConversationRepository {
        // Reads the convoApi field directly, so overriding getConversationApi does not change this
        // repository.
        return ConversationRepository.getInstance(
                MemoryConversationDataSource.getInstance(convoApi),
                DBConversationDataSource.getInstance(db.instantSaleDao())
        )
    }

    override fun getRepository(type: InstantSellingRepository.Type): InstantSellingRepository {
        return when(type) {
            InstantSellingRepository.Type.INSTANT_SALE -> {
                cache[InstantSellingRepository.Type.INSTANT_SALE] ?: run {
                    val newValue = DbConversationRepository(
                            db,
                            getConversationApi(),
                            getInstantSellingApi(),
                            getDiskIOExecutor(),
                            resourceProvider = ContextAnalyticsLogger(app)
                    )
                    cache.put(InstantSellingRepository.Type.INSTANT_SALE, newValue)
                    newValue
                }
            }
        }
    }

    open fun getConversationApi(): ConversationApi {
        return convoApi
    }

    open fun getInstantSellingApi(): InstantOfferApi {
        return isApi
    }

    open fun getDiskIOExecutor(): Executor {
        return diskIoExecutor
    }

    companion object {
        /**
         * Lives in the companion, so every DefaultServiceLocator instance shares it, and the first
         * repository built is returned to all of them. A capacity of 1 with sizeOf fixed at 1
         * holds one entry, so putting a second key would evict the first.
         */
        private val cache = object: LruCache<InstantSellingRepository.Type, InstantSellingRepository>(1) {
            override fun sizeOf(key: InstantSellingRepository.Type, value: InstantSellingRepository): Int {
                return 1
            }
        }
    }
}
