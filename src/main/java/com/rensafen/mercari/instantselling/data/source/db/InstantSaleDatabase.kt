/*
 * Defines the Room database that hands out InstantSaleDao, with a factory that builds it either in
 * memory or backed by a named file.
 */
package com.rensafen.mercari.instantselling.data.source.db

import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

abstract class InstantSaleDatabase : RoomDatabase() {

    abstract fun instantSaleDao(): InstantSaleDao

    companion object Factory {
        fun create(
                context: Context,
                useInMemory: Boolean
        ): InstantSaleDatabase {
            val builder =
                    if (useInMemory) {
                        Room.inMemoryDatabaseBuilder(context, InstantSaleDatabase::class.java)
                    } else {
                        Room.databaseBuilder(context, InstantSaleDatabase::class.java, "instant_selling.db")
                    }

            // With destructive fallback, a schema version change that has no migration drops and
            // recreates the tables, so stored data is lost instead of the open failing.
            return builder
                    .fallbackToDestructiveMigration()
                    .build()
        }
    }
}
