/*
 * Builds and opens the SQLite database behind InstantSaleDatabase and creates its tables. Room
 * calls createOpenHelper once at build time. The delegate it installs creates or drops the three
 * tables and records the opened database, and it starts invalidation tracking over the same table
 * list. clearAllTables empties every table in one transaction, and instantSaleDao hands out one
 * lazily built DAO.
 */
package com.rensafen.mercari.instantselling.data.source.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * The Room implementation of InstantSaleDatabase (Room.databaseBuilder looks it up by this name):
 * the messages, instant_offers and conversations tables that ConversationDaoImpl reads and writes.
 * A message is keyed by its id within its conversation.
 */
public final class InstantSaleDatabase_Impl extends InstantSaleDatabase {
    /**
     * One list drives table creation order, dropping, clearing and invalidation tracking, so a new
     * table must be added here as well as in createAllTables.
     */
    private static final String[] TABLES = {"messages", "instant_offers", "conversations"};

    /**
     * volatile makes the unlocked read in instantSaleDao see a fully built DAO published by
     * another thread.
     */
    private volatile InstantSaleDao _instantSaleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) gives schema version 1. The two strings are the identity hashes that
        // RoomOpenHelper stores in the database and compares on each open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The key is the pair (id, convo_id), so the same message id may appear once in
                // each conversation. Maps, enums and timestamps are all held as TEXT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT, `message_name` TEXT, `convo_id` TEXT, `user_id` TEXT, `product_id` TEXT, `text` TEXT, `direction` TEXT, `messagetype` TEXT, `metadata` TEXT, `actions` TEXT, `state` TEXT, `created` TEXT, `updated` TEXT, PRIMARY KEY(`id`, `convo_id`))");
                // amount and the conversations table's hasUnread are NOT NULL INTEGER columns, so
                // they map to a non-null Long and Boolean.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `instant_offers` (`id` TEXT NOT NULL, `status` TEXT, `amount` INTEGER NOT NULL, `itemId` TEXT, `itemTitle` TEXT, `itemCondition` TEXT, `itemBrand` TEXT, `itemCategory` TEXT, `itemImageURLString` TEXT, `username` TEXT, `csRejectReason` TEXT, `userRejectReason` TEXT, `created` TEXT, `updated` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `conversations` (`id` TEXT NOT NULL, `type` TEXT, `created` TEXT, `updated` TEXT, `meta` TEXT, `offerRequestID` TEXT, `userOfferID` TEXT, `itemID` TEXT, `hasUnread` INTEGER NOT NULL, `status` TEXT, `userid` TEXT, `imageurl` TEXT, `title` TEXT, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            // Room needs mDatabase set and the invalidation tracker attached before any query runs
            // on this connection.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // Left empty, so no schema check runs after a migration.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
            }
        }, "instant_sale_1", "instant_sale_1");
        // configuration.name is the file name; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes run in one transaction, so a failure in any of them rolls back every
            // table.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, folding the write-ahead log into the main file.
            // VACUUM is skipped if an outer transaction is still open, because SQLite refuses it
            // inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InstantSaleDao instantSaleDao() {
        if (_instantSaleDao != null) {
            return _instantSaleDao;
        }
        // Double-checked locking builds the DAO at most once per database object.
        synchronized (this) {
            if (_instantSaleDao == null) {
                _instantSaleDao = new ConversationDaoImpl(this);
            }
            return _instantSaleDao;
        }
    }
}
