/*
 * Stores and reads chat messages, instant offers and conversations in a Room-managed SQLite
 * database, mapping each entity's fields to table columns by hand. The constructor builds one
 * insert adapter for each entity and an update adapter for conversations. Every write method wraps
 * its work in a begin, mark-successful, end transaction, so a failed write rolls back. Reads come
 * in several forms: a paging factory and an Rx Flowable that re-query when the messages table
 * changes, a LiveData that recomputes when instant_offers changes, one-shot Maybe lookups, and a
 * plain synchronous list. Non-primitive values pass through DaoConverters as strings in both
 * directions, so the write side and the read side must use matching converter pairs.
 */
package com.rensafen.mercari.instantselling.data.source.db;

import android.arch.lifecycle.LiveData;
import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.rensafen.mercari.instantselling.data.ConversationDirection;
import com.rensafen.mercari.instantselling.data.MessageActionCollection;
import com.rensafen.mercari.instantselling.data.DeliveryStatus;
import com.rensafen.mercari.instantselling.data.MessageType;
import com.rensafen.mercari.instantselling.data.converter.DaoConverters;
import com.rensafen.mercari.instantselling.data.model.ChatMessage;
import com.rensafen.mercari.instantselling.data.model.Conversation;
import com.rensafen.mercari.instantselling.data.model.InstantOffer;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.threeten.bp.ZonedDateTime;

/**
 * All adapters and queries share the RoomDatabase given to the constructor. No other state is kept
 * between calls apart from the adapters themselves.
 */
public class ConversationDaoImpl implements InstantSaleDao {
    /**
     * All statements, transactions and invalidation tracking go through this database. The
     * anonymous callables, data sources and LiveData built in the read methods also capture it.
     */
    private final RoomDatabase __db;
    /**
     * Writes ChatMessage rows with INSERT OR REPLACE. Both updateInstantSale overloads use it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfChatMessage;
    /**
     * Writes InstantOffer rows. updateInstantOffer and updateInstantOffers use it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfInstantOffer;
    /**
     * Writes Conversation rows. insertConversation and updateConversations share it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfConversation;
    /**
     * Rewrites an existing conversation row matched by id. Only updateConversation uses it.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfConversation;
    /**
     * Builds all four adapters up front against the same database. Each adapter pairs an SQL
     * string with a bind method whose placeholder indexes follow the column order in that string,
     * so adding or reordering a column means editing both together.
     */
    public ConversationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds thirteen columns: six plain strings, then direction, message type, metadata map,
        // actions, delivery state and the two timestamps, each turned into text by a DaoConverters
        // function.
        this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with a stored row on a unique key deletes
                // the old row and inserts this one. Re-saving such a message therefore overwrites
                // it instead of throwing.
                return "INSERT OR REPLACE INTO `messages`(`id`,`message_name`,`convo_id`,`user_id`,`product_id`,`text`,`direction`,`messagetype`,`metadata`,`actions`,`state`,`created`,`updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds each field to its 1-based placeholder. A null Java value must go through
            // bindNull, because bindString does not accept null.
            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
                // Every nullable String field follows this pattern: null stores SQL NULL, and
                // anything else stores its text unchanged.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getConvoId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getConvoId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserId());
                }
                if (value.getProductId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProductId());
                }
                if (value.getText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getText());
                }
                String _tmp;
                // The query methods decode this column with fromConversationDirectionString, and
                // the messagetype column below with fromMessageTypeString. Each pair must stay the
                // inverse of the other, or rows come back with different values.
                _tmp = DaoConverters.conversationDirectionToString(value.getDirection());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                String _tmp_1;
                _tmp_1 = DaoConverters.messageTypeToString(value.getMessageType());
                if (_tmp_1 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_1);
                }
                String _tmp_2;
                // The metadata map is serialised into one text column and restored with toHashMap
                // on read. A null result from the converter stores NULL.
                _tmp_2 = DaoConverters.fromHashMap(value.getMetadata());
                if (_tmp_2 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_2);
                }
                String _tmp_3;
                // Actions are written as text here but come back through toListMessageAction as a
                // MessageActionCollection, so that converter pair defines the round trip.
                _tmp_3 = DaoConverters.fromListMessageAction(value.getActions());
                if (_tmp_3 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_3);
                }
                String _tmp_4;
                // getMessagesByConversationIdNotInState compares this column against a string made
                // by deliveryStatusToString. The filter matches only while both sides use this
                // converter.
                _tmp_4 = DaoConverters.deliveryStatusToString(value.getState());
                if (_tmp_4 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_4);
                }
                String _tmp_5;
                // Timestamps are stored as text. The message queries sort with SQLite's
                // datetime(created), which returns NULL for text it cannot parse, and NULLs sort
                // first in ascending order.
                _tmp_5 = DaoConverters.fromZonedDateTime(value.getCreated());
                if (_tmp_5 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_5);
                }
                String _tmp_6;
                _tmp_6 = DaoConverters.fromZonedDateTime(value.getUpdated());
                if (_tmp_6 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_6);
                }
            }
        };
        // Binds fourteen columns: eleven strings, the amount, and two converted timestamps.
        this.__insertionAdapterOfInstantOffer = new EntityInsertionAdapter<InstantOffer>(__db) {
            @Override
            public String createQuery() {
                // Follows the same replace-on-conflict rule as the message insert. The column list
                // order sets the placeholder numbers used in bind below.
                return "INSERT OR REPLACE INTO `instant_offers`(`id`,`status`,`amount`,`itemId`,`itemTitle`,`itemCondition`,`itemBrand`,`itemCategory`,`itemImageURLString`,`username`,`csRejectReason`,`userRejectReason`,`created`,`updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable string gets the same null check as in the message adapter. created and
            // updated go through fromZonedDateTime like the message timestamps.
            @Override
            public void bind(SupportSQLiteStatement stmt, InstantOffer value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStatus());
                }
                // amount is a primitive long, so it is bound directly with no null branch and this
                // path never stores NULL in that column.
                stmt.bindLong(3, value.getAmount());
                if (value.getItemId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getItemId());
                }
                if (value.getItemTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getItemTitle());
                }
                if (value.getItemCondition() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getItemCondition());
                }
                if (value.getItemBrand() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getItemBrand());
                }
                if (value.getItemCategory() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getItemCategory());
                }
                if (value.getItemImageURLString() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getItemImageURLString());
                }
                if (value.getUsername() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUsername());
                }
                if (value.getCsRejectReason() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCsRejectReason());
                }
                if (value.getUserRejectReason() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUserRejectReason());
                }
                String _tmp;
                _tmp = DaoConverters.fromZonedDateTime(value.getCreated());
                if (_tmp == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp);
                }
                String _tmp_1;
                _tmp_1 = DaoConverters.fromZonedDateTime(value.getUpdated());
                if (_tmp_1 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_1);
                }
            }
        };
        // Binds thirteen columns. Unlike the other entities, created and updated are already
        // strings on Conversation and are bound as they are. meta and userid go through
        // converters, and hasUnread becomes an integer.
        this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `conversations`(`id`,`type`,`created`,`updated`,`meta`,`offerRequestID`,`userOfferID`,`itemID`,`hasUnread`,`status`,`userid`,`imageurl`,`title`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Conversation value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                // created is bound as is, so the reads return exactly the text the model held. No
                // parsing or normalising happens on this path.
                if (value.getCreated() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCreated());
                }
                if (value.getUpdated() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUpdated());
                }
                String _tmp;
                // meta uses the same map converter as message metadata, and the conversation reads
                // restore it with toHashMap.
                _tmp = DaoConverters.fromHashMap(value.getMeta());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getOfferRequestID() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOfferRequestID());
                }
                if (value.getUserOfferID() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUserOfferID());
                }
                if (value.getItemID() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getItemID());
                }
                final int _tmp_1;
                // SQLite has no boolean type, so true is stored as 1 and false as 0. The reads
                // turn any non-zero integer back into true.
                _tmp_1 = value.getHasUnread() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                if (value.getStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStatus());
                }
                String _tmp_2;
                // The list of user ids is flattened into one string by fromListOfStrings and split
                // back by toListOfStrings on read.
                _tmp_2 = DaoConverters.fromListOfStrings(value.getUserid());
                if (_tmp_2 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_2);
                }
                if (value.getImageurl() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getImageurl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTitle());
                }
            }
        };
        // Binds the same thirteen SET values as the insert adapter, plus the id a second time for
        // the WHERE clause.
        this.__updateAdapterOfConversation = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<Conversation>(__db) {
            @Override
            public String createQuery() {
                // With UPDATE OR REPLACE, if the new values would break a unique constraint,
                // SQLite removes the conflicting rows and then applies the update. Because
                // placeholders 1 and 14 both receive the same id, this statement finds a
                // conversation by its current id and cannot change that id.
                return "UPDATE OR REPLACE `conversations` SET `id` = ?,`type` = ?,`created` = ?,`updated` = ?,`meta` = ?,`offerRequestID` = ?,`userOfferID` = ?,`itemID` = ?,`hasUnread` = ?,`status` = ?,`userid` = ?,`imageurl` = ?,`title` = ? WHERE `id` = ?";
            }

            // Placeholders 1 to 13 mirror the insert adapter's bind exactly. Keep the two in step
            // when columns change.
            @Override
            public void bind(SupportSQLiteStatement stmt, Conversation value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                if (value.getCreated() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCreated());
                }
                if (value.getUpdated() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUpdated());
                }
                String _tmp;
                _tmp = DaoConverters.fromHashMap(value.getMeta());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getOfferRequestID() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOfferRequestID());
                }
                if (value.getUserOfferID() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUserOfferID());
                }
                if (value.getItemID() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getItemID());
                }
                final int _tmp_1;
                _tmp_1 = value.getHasUnread() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                if (value.getStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStatus());
                }
                String _tmp_2;
                _tmp_2 = DaoConverters.fromListOfStrings(value.getUserid());
                if (_tmp_2 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_2);
                }
                if (value.getImageurl() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getImageurl());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTitle());
                }
                // Placeholder 14 feeds WHERE id = ?. With a null id the comparison id = NULL is
                // never true, so no row is updated and the count is 0.
                if (value.getId() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getId());
                }
            }
        };
    }

    /**
     * Inserts or replaces one message in its own transaction and returns the SQLite row id of the
     * written row.
     */
    @Override
    public long updateInstantSale(final ChatMessage message) {
        // If the insert throws, setTransactionSuccessful is skipped, so endTransaction in the
        // finally block rolls the write back. Every write method below relies on this same
        // pattern.
        __db.beginTransaction();
        try {
            // insertAndReturnId binds the message into the adapter's INSERT and executes it,
            // returning the row id.
            long _result = __insertionAdapterOfChatMessage.insertAndReturnId(message);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the whole list inside one transaction, so either every message is stored or none are
     * if any bind or insert throws.
     */
    @Override
    public void updateInstantSale(final List<ChatMessage> messages) {
        __db.beginTransaction();
        try {
            // Row ids are not returned here, unlike updateInstantOffers. An empty list runs an
            // empty transaction that changes nothing.
            __insertionAdapterOfChatMessage.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Uses the same single-row pattern as updateInstantSale, for instant_offers. The returned long
     * is the written row's id.
     */
    @Override
    public long updateInstantOffer(final InstantOffer instantOffer) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfInstantOffer.insertAndReturnId(instantOffer);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes a batch of offers in one transaction. If any row fails, the whole batch is rolled
     * back.
     */
    @Override
    public List<Long> updateInstantOffers(final List<InstantOffer> instantOffers) {
        __db.beginTransaction();
        try {
            // Returns one row id per input offer, in input order. For example, a list of three
            // offers gives a three-element list.
            List<Long> _result = __insertionAdapterOfInstantOffer.insertAndReturnIdsList(instantOffers);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Goes through the insertion adapter, not the update adapter, so unknown conversations are
     * added and clashing ones are replaced. Returns one row id per element, in order.
     */
    @Override
    public List<Long> updateConversations(final List<Conversation> conversations) {
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfConversation.insertAndReturnIdsList(conversations);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts or replaces a single conversation and returns its row id. It shares the adapter with
     * updateConversations.
     */
    @Override
    public long insertConversation(final Conversation conversation) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfConversation.insertAndReturnId(conversation);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Applies the UPDATE statement to one conversation and returns the number of rows matched by
     * its id. A result of 0 means no stored conversation had that id, and nothing is inserted in
     * that case.
     */
    @Override
    public int updateConversation(final Conversation conversation) {
        // Running total of handle() results. With a single entity it equals that one count.
        int _total = 0;
        __db.beginTransaction();
        try {
            int _tmp;
            // handle binds the conversation to the UPDATE statement, runs it and returns the
            // affected-row count.
            _tmp = __updateAdapterOfConversation.handle(conversation);
            _total +=_tmp;
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Wraps the interface's default logic in an outer transaction. If that body calls other
     * methods here, their own begin and end pairs nest inside this one. On Android, a nested
     * transaction that ends without being marked successful makes the outer one roll back, so the
     * combined work commits or fails as a unit.
     */
    @Override
    public void deleteAndInsertInTransaction(List<Conversation> conversations) {
        __db.beginTransaction();
        try {
            // runs the interface's default body inside this transaction
            InstantSaleDao.DefaultImpls.deleteAndInsertInTransaction(this, conversations);
            // Reached only if the default body returned without throwing. Otherwise the finally
            // block ends the transaction unmarked and it rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns a factory for paged lists of one conversation's messages, ordered oldest first by
     * datetime(created). The bound query is built once and shared by every data source the factory
     * creates.
     */
    @Override
    public DataSource.Factory<Integer, ChatMessage> getMessagesByConversationIdForMapping(
            final String cid) {
        // Takes a query from Room's shared pool with one argument slot, which is filled with cid
        // below before any data source runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE convo_id =? ORDER BY datetime(created) ASC", 1);
        // A null cid binds NULL, and convo_id = NULL matches no row, so every page is empty.
        if (cid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, cid);
        }
        // Each create() call yields a fresh data source. The paging library asks for a new one
        // after invalidation, and every instance reuses the same bound statement.
        return new DataSource.Factory<Integer, ChatMessage>() {
            @Override
            public LimitOffsetDataSource<ChatMessage> create() {
                // LimitOffsetDataSource pages by wrapping the query with LIMIT and OFFSET and
                // watches the messages table, invalidating itself on writes there. The false
                // argument means its count and page queries are not run inside a transaction.
                return new LimitOffsetDataSource<ChatMessage>(__db, _statement, false, "messages") {
                    @Override
                    protected List<ChatMessage> convertRows(Cursor cursor) {
                        // Column positions are looked up by name once per page, so the order of
                        // columns in SELECT * does not matter. A missing column makes
                        // getColumnIndexOrThrow throw IllegalArgumentException.
                        final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                        final int _cursorIndexOfName = cursor.getColumnIndexOrThrow("message_name");
                        final int _cursorIndexOfConvoId = cursor.getColumnIndexOrThrow("convo_id");
                        final int _cursorIndexOfUserId = cursor.getColumnIndexOrThrow("user_id");
                        final int _cursorIndexOfProductId = cursor.getColumnIndexOrThrow("product_id");
                        final int _cursorIndexOfText = cursor.getColumnIndexOrThrow("text");
                        final int _cursorIndexOfDirection = cursor.getColumnIndexOrThrow("direction");
                        final int _cursorIndexOfMessageType = cursor.getColumnIndexOrThrow("messagetype");
                        final int _cursorIndexOfMetadata = cursor.getColumnIndexOrThrow("metadata");
                        final int _cursorIndexOfActions = cursor.getColumnIndexOrThrow("actions");
                        final int _cursorIndexOfState = cursor.getColumnIndexOrThrow("state");
                        final int _cursorIndexOfCreated = cursor.getColumnIndexOrThrow("created");
                        final int _cursorIndexOfUpdated = cursor.getColumnIndexOrThrow("updated");
                        // The list is pre-sized to the page's row count so it does not have to
                        // grow while being filled.
                        final List<ChatMessage> _result = new ArrayList<ChatMessage>(cursor.getCount());
                        // The cursor starts before the first row, so moveToNext visits each row
                        // once. An empty page returns an empty list.
                        while(cursor.moveToNext()) {
                            final ChatMessage _item;
                            final String _tmpId;
                            _tmpId = cursor.getString(_cursorIndexOfId);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            final String _tmpConvoId;
                            _tmpConvoId = cursor.getString(_cursorIndexOfConvoId);
                            final String _tmpUserId;
                            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
                            final String _tmpProductId;
                            _tmpProductId = cursor.getString(_cursorIndexOfProductId);
                            final String _tmpText;
                            _tmpText = cursor.getString(_cursorIndexOfText);
                            final ConversationDirection _tmpDirection;
                            // Each converted column uses the decoding half of the converter pair
                            // used by the ChatMessage insert adapter.
                            _tmpDirection = DaoConverters.fromConversationDirectionString(cursor.getString(_cursorIndexOfDirection));
                            final MessageType _tmpType;
                            _tmpType = DaoConverters.fromMessageTypeString(cursor.getString(_cursorIndexOfMessageType));
                            final Map<String, String> _tmpMeta;
                            _tmpMeta = DaoConverters.toHashMap(cursor.getString(_cursorIndexOfMetadata));
                            final MessageActionCollection _tmpAction;
                            _tmpAction = DaoConverters.toListMessageAction(cursor.getString(_cursorIndexOfActions));
                            final DeliveryStatus _tmpStatus;
                            // fromString decodes the state column into a DeliveryStatus. It must
                            // accept whatever deliveryStatusToString writes.
                            _tmpStatus = DaoConverters.fromString(cursor.getString(_cursorIndexOfState));
                            final ZonedDateTime _tmpCreated;
                            // Timestamps come back through toZonedDateTime, the read-side partner
                            // of fromZonedDateTime used on insert.
                            _tmpCreated = DaoConverters.toZonedDateTime(cursor.getString(_cursorIndexOfCreated));
                            final ZonedDateTime _tmpUpdated;
                            _tmpUpdated = DaoConverters.toZonedDateTime(cursor.getString(_cursorIndexOfUpdated));
                            // The argument order follows ChatMessage's constructor, not column
                            // names. Swapping two adjacent string arguments here would still
                            // compile but put values into the wrong fields.
                            _item = new ChatMessage(_tmpId,_tmpName,_tmpConvoId,_tmpUserId,_tmpProductId,_tmpText,_tmpDirection,_tmpType,_tmpMeta,_tmpAction,_tmpStatus,_tmpCreated,_tmpUpdated);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Streams one conversation's messages with one delivery state left out, and emits a new list
     * each time the messages table changes.
     */
    @Override
    public Flowable<List<ChatMessage>> getMessagesByConversationIdNotInState(
            final String cid, final DeliveryStatus exStatus) {
        // Two argument slots: convo_id, then the excluded state. state != ? is not true for rows
        // whose state is NULL, so such messages are never emitted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE convo_id =? AND state != ? ORDER BY datetime(created) ASC", 2);
        if (cid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, cid);
        }
        String _tmp;
        // The excluded status is encoded with the same converter the insert adapter uses, so the
        // comparison matches the stored text. If it encodes to null, state != NULL is never true
        // and every emission is an empty list.
        _tmp = DaoConverters.deliveryStatusToString(exStatus);
        if (_tmp == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, _tmp);
        }
        // RxRoom runs the callable when subscribed and again whenever the invalidation tracker
        // reports a change to messages. A write to any conversation's messages therefore causes a
        // re-query here.
        return RxRoom.createFlowable(__db, new String[]{"messages"}, new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                // The same bound statement runs on every emission without rebinding, so cid and
                // exStatus stay fixed for this Flowable's lifetime.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("message_name");
                    final int _cursorIndexOfConvoId = _cursor.getColumnIndexOrThrow("convo_id");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                    final int _cursorIndexOfProductId = _cursor.getColumnIndexOrThrow("product_id");
                    final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
                    final int _cursorIndexOfDirection = _cursor.getColumnIndexOrThrow("direction");
                    final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messagetype");
                    final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
                    final int _cursorIndexOfActions = _cursor.getColumnIndexOrThrow("actions");
                    final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
                    final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ChatMessage _item;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpConvoId;
                        _tmpConvoId = _cursor.getString(_cursorIndexOfConvoId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        final String _tmpProductId;
                        _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                        final String _tmpText;
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                        final ConversationDirection _tmpDirection;
                        _tmpDirection = DaoConverters.fromConversationDirectionString(_cursor.getString(_cursorIndexOfDirection));
                        final MessageType _tmpType;
                        _tmpType = DaoConverters.fromMessageTypeString(_cursor.getString(_cursorIndexOfMessageType));
                        final Map<String, String> _tmpMeta;
                        _tmpMeta = DaoConverters.toHashMap(_cursor.getString(_cursorIndexOfMetadata));
                        final MessageActionCollection _tmpAction;
                        _tmpAction = DaoConverters.toListMessageAction(_cursor.getString(_cursorIndexOfActions));
                        final DeliveryStatus _tmpStatus;
                        _tmpStatus = DaoConverters.fromString(_cursor.getString(_cursorIndexOfState));
                        final ZonedDateTime _tmpCreated;
                        _tmpCreated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfCreated));
                        final ZonedDateTime _tmpUpdated;
                        _tmpUpdated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfUpdated));
                        _item = new ChatMessage(_tmpId,_tmpName,_tmpConvoId,_tmpUserId,_tmpProductId,_tmpText,_tmpDirection,_tmpType,_tmpMeta,_tmpAction,_tmpStatus,_tmpCreated,_tmpUpdated);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a converter throws. The
                    // exception then reaches the Flowable as an error.
                    _cursor.close();                }
            }

            // Returns the pooled statement to RoomSQLiteQuery only when the callable object is
            // garbage-collected, because the Flowable may re-run the query at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns an observable list of every instant offer, recomputed whenever instant_offers is
     * written.
     */
    @Override
    public LiveData<List<InstantOffer>> getInstantOffers() {
        // Takes no arguments. Every recompute of this LiveData reuses the same statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM instant_offers", 0);
        // ComputableLiveData runs compute() off the main thread when the LiveData becomes active
        // or after invalidate(), then posts the result to observers.
        return new android.arch.lifecycle.ComputableLiveData<List<InstantOffer>>() {
            // Created lazily inside compute() and held in a field, so the weakly registered
            // observer stays reachable for as long as this LiveData is.
            private android.arch.persistence.room.InvalidationTracker.Observer _observer;

            @Override
            protected List<InstantOffer> compute() {
                // The null check registers the observer only on the first compute, so later
                // recomputes do not add duplicates.
                if (_observer == null) {
                    _observer = new android.arch.persistence.room.InvalidationTracker.Observer("instant_offers") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the data stale so that ComputableLiveData schedules another
                            // compute() with fresh rows.
                            invalidate();
                        }
                    };
                    // Weak registration lets this LiveData be collected once nothing else
                    // references it, without having to unregister by hand.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Runs on every compute. The cursor is closed in finally, so a failed conversion
                // does not leave it open.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
                    final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
                    final int _cursorIndexOfItemTitle = _cursor.getColumnIndexOrThrow("itemTitle");
                    final int _cursorIndexOfItemCondition = _cursor.getColumnIndexOrThrow("itemCondition");
                    final int _cursorIndexOfItemBrand = _cursor.getColumnIndexOrThrow("itemBrand");
                    final int _cursorIndexOfItemCategory = _cursor.getColumnIndexOrThrow("itemCategory");
                    final int _cursorIndexOfItemImageURLString = _cursor.getColumnIndexOrThrow("itemImageURLString");
                    final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
                    final int _cursorIndexOfCsRejectReason = _cursor.getColumnIndexOrThrow("csRejectReason");
                    final int _cursorIndexOfUserRejectReason = _cursor.getColumnIndexOrThrow("userRejectReason");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
                    final List<InstantOffer> _result = new ArrayList<InstantOffer>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final InstantOffer _item;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final long _tmpAmount;
                        // amount is read with getLong to match the bindLong used when writing.
                        _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
                        final String _tmpItemId;
                        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
                        final String _tmpItemTitle;
                        _tmpItemTitle = _cursor.getString(_cursorIndexOfItemTitle);
                        final String _tmpItemCondition;
                        _tmpItemCondition = _cursor.getString(_cursorIndexOfItemCondition);
                        final String _tmpItemBrand;
                        _tmpItemBrand = _cursor.getString(_cursorIndexOfItemBrand);
                        final String _tmpItemCategory;
                        _tmpItemCategory = _cursor.getString(_cursorIndexOfItemCategory);
                        final String _tmpItemImageURLString;
                        _tmpItemImageURLString = _cursor.getString(_cursorIndexOfItemImageURLString);
                        final String _tmpUsername;
                        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                        final String _tmpCsRejectReason;
                        _tmpCsRejectReason = _cursor.getString(_cursorIndexOfCsRejectReason);
                        final String _tmpUserRejectReason;
                        _tmpUserRejectReason = _cursor.getString(_cursorIndexOfUserRejectReason);
                        final ZonedDateTime _tmpCreated;
                        _tmpCreated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfCreated));
                        final ZonedDateTime _tmpUpdated;
                        _tmpUpdated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfUpdated));
                        _item = new InstantOffer(_tmpId,_tmpStatus,_tmpAmount,_tmpItemId,_tmpItemTitle,_tmpItemCondition,_tmpItemBrand,_tmpItemCategory,_tmpItemImageURLString,_tmpUsername,_tmpCsRejectReason,_tmpUserRejectReason,_tmpCreated,_tmpUpdated);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement goes back to the query pool only when this ComputableLiveData is
            // collected, since every recompute reuses it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * One-shot lookup of an offer by id. Nothing is observed, so a Maybe that has already
     * completed does not see later writes.
     */
    @Override
    public Maybe<InstantOffer> getInstantOffer(final String messageId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM instant_offers WHERE id =?", 1);
        if (messageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageId);
        }
        // Maybe.fromCallable runs the query on each subscription. When call() returns null, the
        // Maybe completes without a value instead of raising an error.
        return Maybe.fromCallable(new Callable<InstantOffer>() {
            @Override
            public InstantOffer call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
                    final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
                    final int _cursorIndexOfItemTitle = _cursor.getColumnIndexOrThrow("itemTitle");
                    final int _cursorIndexOfItemCondition = _cursor.getColumnIndexOrThrow("itemCondition");
                    final int _cursorIndexOfItemBrand = _cursor.getColumnIndexOrThrow("itemBrand");
                    final int _cursorIndexOfItemCategory = _cursor.getColumnIndexOrThrow("itemCategory");
                    final int _cursorIndexOfItemImageURLString = _cursor.getColumnIndexOrThrow("itemImageURLString");
                    final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
                    final int _cursorIndexOfCsRejectReason = _cursor.getColumnIndexOrThrow("csRejectReason");
                    final int _cursorIndexOfUserRejectReason = _cursor.getColumnIndexOrThrow("userRejectReason");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
                    final InstantOffer _result;
                    // Only the first row is mapped. If several rows share the id, the rest are
                    // ignored.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final long _tmpAmount;
                        _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
                        final String _tmpItemId;
                        _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
                        final String _tmpItemTitle;
                        _tmpItemTitle = _cursor.getString(_cursorIndexOfItemTitle);
                        final String _tmpItemCondition;
                        _tmpItemCondition = _cursor.getString(_cursorIndexOfItemCondition);
                        final String _tmpItemBrand;
                        _tmpItemBrand = _cursor.getString(_cursorIndexOfItemBrand);
                        final String _tmpItemCategory;
                        _tmpItemCategory = _cursor.getString(_cursorIndexOfItemCategory);
                        final String _tmpItemImageURLString;
                        _tmpItemImageURLString = _cursor.getString(_cursorIndexOfItemImageURLString);
                        final String _tmpUsername;
                        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                        final String _tmpCsRejectReason;
                        _tmpCsRejectReason = _cursor.getString(_cursorIndexOfCsRejectReason);
                        final String _tmpUserRejectReason;
                        _tmpUserRejectReason = _cursor.getString(_cursorIndexOfUserRejectReason);
                        final ZonedDateTime _tmpCreated;
                        _tmpCreated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfCreated));
                        final ZonedDateTime _tmpUpdated;
                        _tmpUpdated = DaoConverters.toZonedDateTime(_cursor.getString(_cursorIndexOfUpdated));
                        _result = new InstantOffer(_tmpId,_tmpStatus,_tmpAmount,_tmpItemId,_tmpItemTitle,_tmpItemCondition,_tmpItemBrand,_tmpItemCategory,_tmpItemImageURLString,_tmpUsername,_tmpCsRejectReason,_tmpUserRejectReason,_tmpCreated,_tmpUpdated);
                    } else {
                        // No row matched, so this null becomes an empty completion of the Maybe.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Reads every conversation synchronously on the calling thread. The query has no ORDER BY, so
     * the returned order is whatever SQLite yields.
     */
    @Override
    public List<Conversation> getAllConversations() {
        // Unlike the deferred readers, this statement is used and finished within the call, so it
        // is released in the finally block below rather than in a finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfOfferRequestID = _cursor.getColumnIndexOrThrow("offerRequestID");
            final int _cursorIndexOfUserOfferID = _cursor.getColumnIndexOrThrow("userOfferID");
            final int _cursorIndexOfItemID = _cursor.getColumnIndexOrThrow("itemID");
            final int _cursorIndexOfHasUnread = _cursor.getColumnIndexOrThrow("hasUnread");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
            final int _cursorIndexOfImageurl = _cursor.getColumnIndexOrThrow("imageurl");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Conversation _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpCreated;
                _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
                final String _tmpUpdated;
                _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
                final Map<String, String> _tmpMeta;
                _tmpMeta = DaoConverters.toHashMap(_cursor.getString(_cursorIndexOfMeta));
                final String _tmpOfferRequestID;
                _tmpOfferRequestID = _cursor.getString(_cursorIndexOfOfferRequestID);
                final String _tmpUserOfferID;
                _tmpUserOfferID = _cursor.getString(_cursorIndexOfUserOfferID);
                final String _tmpItemID;
                _tmpItemID = _cursor.getString(_cursorIndexOfItemID);
                final boolean _tmpHasUnread;
                // Reverses the 1/0 encoding in the conversation adapters: any non-zero value reads
                // as true.
                _tmpHasUnread = _cursor.getInt(_cursorIndexOfHasUnread) != 0;
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                final List<String> _tmpUserid;
                // Splits the userid text back into a list using the converter paired with
                // fromListOfStrings.
                _tmpUserid = DaoConverters.toListOfStrings(_cursor.getString(_cursorIndexOfUserid));
                final String _tmpImageurl;
                _tmpImageurl = _cursor.getString(_cursorIndexOfImageurl);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item = new Conversation(_tmpId,_tmpType,_tmpCreated,_tmpUpdated,_tmpMeta,_tmpOfferRequestID,_tmpUserOfferID,_tmpItemID,_tmpHasUnread,_tmpStatus,_tmpUserid,_tmpImageurl,_tmpTitle);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released after the cursor closes, returning the statement to Room's pool for reuse.
            // It must not be used after this point.
            _statement.release();
        }
    }

    /**
     * Looks up a single conversation by id, deferred until subscription like getInstantOffer. An
     * absent row gives an empty Maybe.
     */
    @Override
    public Maybe<Conversation> getAllConversationWithId(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations WHERE id =?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        return Maybe.fromCallable(new Callable<Conversation>() {
            @Override
            public Conversation call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
                    final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
                    final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
                    final int _cursorIndexOfOfferRequestID = _cursor.getColumnIndexOrThrow("offerRequestID");
                    final int _cursorIndexOfUserOfferID = _cursor.getColumnIndexOrThrow("userOfferID");
                    final int _cursorIndexOfItemID = _cursor.getColumnIndexOrThrow("itemID");
                    final int _cursorIndexOfHasUnread = _cursor.getColumnIndexOrThrow("hasUnread");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
                    final int _cursorIndexOfImageurl = _cursor.getColumnIndexOrThrow("imageurl");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final Conversation _result;
                    // Only the first row is mapped. Any later rows are ignored.
                    if(_cursor.moveToFirst()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCreated;
                        _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
                        final String _tmpUpdated;
                        _tmpUpdated = _cursor.getString(_cursorIndexOfUpdated);
                        final Map<String, String> _tmpMeta;
                        _tmpMeta = DaoConverters.toHashMap(_cursor.getString(_cursorIndexOfMeta));
                        final String _tmpOfferRequestID;
                        _tmpOfferRequestID = _cursor.getString(_cursorIndexOfOfferRequestID);
                        final String _tmpUserOfferID;
                        _tmpUserOfferID = _cursor.getString(_cursorIndexOfUserOfferID);
                        final String _tmpItemID;
                        _tmpItemID = _cursor.getString(_cursorIndexOfItemID);
                        final boolean _tmpHasUnread;
                        _tmpHasUnread = _cursor.getInt(_cursorIndexOfHasUnread) != 0;
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final List<String> _tmpUserid;
                        _tmpUserid = DaoConverters.toListOfStrings(_cursor.getString(_cursorIndexOfUserid));
                        final String _tmpImageurl;
                        _tmpImageurl = _cursor.getString(_cursorIndexOfImageurl);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result = new Conversation(_tmpId,_tmpType,_tmpCreated,_tmpUpdated,_tmpMeta,_tmpOfferRequestID,_tmpUserOfferID,_tmpItemID,_tmpHasUnread,_tmpStatus,_tmpUserid,_tmpImageurl,_tmpTitle);
                    } else {
                        // A null result tells Maybe.fromCallable to complete empty rather than
                        // emit.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Deletes every conversation whose id is not in serverDataIds and returns how many rows were
     * removed, all in one transaction.
     */
    @Override
    public int deleteConversationsNotInData(List<String> serverDataIds) {
        // The SQL is built on each call because the number of placeholders depends on the list
        // size, so this statement cannot be shared like the adapters.
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("DELETE FROM conversations WHERE NOT id IN(");
        // For example, serverDataIds of a and b yields IN(?,?). An empty list yields IN(), which
        // SQLite treats as an empty set, so NOT id IN() holds for every row and all conversations
        // are deleted. A list longer than SQLite's host-parameter limit makes compileStatement
        // fail.
        StringUtil.appendPlaceholders(stringBuilder, serverDataIds.size());
        stringBuilder.append(")");
        String _sql = stringBuilder.toString();
        SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // Placeholders are numbered from 1 and filled in list order, one per element.
        int _argIndex = 1;
        for (String item : serverDataIds) {
            // A null entry binds NULL. For any row whose id is not listed, id IN (...) then
            // evaluates to NULL rather than false, NOT keeps it NULL, and the row is kept. So a
            // single null in the list means no rows are deleted.
            if (item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, item);
            }
            _argIndex++;
        }
        // Only the execution runs inside the transaction. The statement is compiled and bound
        // before it begins.
        __db.beginTransaction();
        try {
            // Returns the number of rows removed, which is zero when every stored id appears in
            // the list.
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
