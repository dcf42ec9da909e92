/*
 * Declares the locator that hands out repositories and keeps one process-wide instance. On first
 * request that instance is built under a lock as a DefaultServiceLocator over the application
 * context. swap can replace it with another locator.
 */
package com.rensafen.mercari.instantselling

import android.app.Application
import android.content.Context
import com.rensafen.mercari.instantselling.data.source.ConversationStore
import com.rensafen.mercari.instantselling.data.source.InstantSellingRepository

interface ServiceLocator {

    fun getConversationRepository(): ConversationStore

    fun getRepository(type: InstantSellingRepository.Type): InstantSellingRepository

    companion object {

        private val LOCK = Any()
        private var instance: ServiceLocator? = null

        fun instance(context: Context): ServiceLocator {
            synchronized(LOCK) {
                if (instance == null) {
                    // Uses the application context so no shorter-lived context is held; the cast
                    // throws if it is not an Application.
                    instance = DefaultServiceLocator(context.applicationContext as Application,
                            false)
                }
                return instance!!
            }
        }

        /**
         * Replaces the current ServiceLocator instance.
         */
        fun swap(locator: ServiceLocator) {
            // Later instance calls return this locator, since the field is no longer null.
            instance = locator
        }
    }

}
