/*
 * Stores and reads image-map rows (id, height, width, url, expiration, offline flag) in the SQLite
 * table image_map_table through Room. The constructor prepares one insertion adapter and three
 * reusable statements, all bound to the same RoomDatabase. The suspending methods insert,
 * setOfflineRetention and deleteExpiredItems each run their statement inside a transaction through
 * CoroutinesRoom.execute. lookupItemInternal is a blocking query on the calling thread. The
 * offline flag and expiration work together: a row marked offline survives deleteExpiredItems and
 * is returned by lookups whatever its expiration. Any other row counts as live only while its
 * expiration is greater than the supplied now.
 */
package com.cytefen.android.repositories.imagemap;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ImageMapDao_Impl implements ImageMapDao {
    /**
     * This is the single database that every statement, query and transaction in this class runs
     * against.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<ImageMapDatabaseItem> __insertionAdapterOfImageMapDatabaseItem;

    /**
     * Shared statements compile once and are reused. Each use must acquire one and release it
     * afterwards, which the methods below do in a finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfSetOfflineRetention;

    public final SharedSQLiteStatement __preparedStmtOfDeleteExpiredItems;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ImageMapDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfImageMapDatabaseItem = new EntityInsertionAdapter<ImageMapDatabaseItem>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with a unique constraint is deleted and
                // replaced by the new one instead of making the insert fail.
                return "INSERT OR REPLACE INTO `image_map_table` (`id`,`height`,`width`,`url`,`expiration`,`isOffline`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ImageMapDatabaseItem entity) {
                // Bind positions 1 to 6 follow the column list in the INSERT text. Reordering
                // either one alone would write values into the wrong columns.
                statement.bindString(1, entity.getId());
                statement.bindLong(2, entity.getHeight());
                statement.bindLong(3, entity.getWidth());
                statement.bindString(4, entity.getUrl());
                statement.bindLong(5, entity.getExpiration());
                // The boolean is stored as 1 or 0, which is the form the isOffline = 0 and
                // isOffline = 1 filters elsewhere compare against.
                statement.bindLong(6, entity.isOffline() ? 1L : 0L);
            }
        };
        this.__preparedStmtOfSetOfflineRetention = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only the flag changes, and the expiration stays as stored. If no row matches
                // this id, height and width, nothing is updated and no error is raised.
                final String _query = "UPDATE image_map_table SET isOffline = ? WHERE id = ? AND height = ? AND width = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteExpiredItems = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows expire at the boundary itself: with now = 1000, a row with expiration 1000
                // is deleted and one with 1001 is kept. This matches the lookup's expiration > now
                // test, so a row is never returned at the same now that would delete it.
                final String _query = "DELETE FROM image_map_table WHERE isOffline = 0 AND expiration <= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM image_map_table";
                return _query;
            }
        };
    }

    @Override
    public Object insert(final ImageMapDatabaseItem item,
            final Continuation<? super Unit> continuation) {
        // The method returns Object because it is a Kotlin suspend function seen from Java. The
        // value may be a suspension marker rather than Unit.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // setTransactionSuccessful is reached only if the insert does not throw.
                // endTransaction in finally then commits, or rolls back on an exception.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfImageMapDatabaseItem.insert(item);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object setOfflineRetention(final String id, final int height, final int width,
            final boolean isOffline, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired and bound before the transaction starts. The outer
                // finally releases it even if the update or the transaction throws, so it can be
                // reused.
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetOfflineRetention.acquire();
                int _argIndex = 1;
                // Binding order follows the placeholders in the UPDATE text: the flag first, then
                // id, height and width in the WHERE clause.
                _stmt.bindLong(_argIndex, isOffline ? 1L : 0L);
                _argIndex = 2;
                _stmt.bindString(_argIndex, id);
                _argIndex = 3;
                _stmt.bindLong(_argIndex, height);
                _argIndex = 4;
                _stmt.bindLong(_argIndex, width);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfSetOfflineRetention.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteExpiredItems(final long now, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredItems.acquire();
                int _argIndex = 1;
                // now is compared with the stored expiration values, so callers must pass it in
                // the same time unit those values were written with.
                _stmt.bindLong(_argIndex, now);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteExpiredItems.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public ImageMapDatabaseItem lookupItemInternal(final String id, final int height,
            final int width, final long now) {
        // A row is returned only if it matches all three key columns and is either marked offline
        // or not yet expired at now.
        final String _sql = "SELECT * FROM image_map_table WHERE id = ? AND height = ? AND width = ? AND (isOffline = 1 OR expiration > ?)";
        // The 4 is the number of bind arguments in the query, and it must match the four
        // placeholders bound below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindString(_argIndex, id);
        _argIndex = 2;
        _statement.bindLong(_argIndex, height);
        _argIndex = 3;
        _statement.bindLong(_argIndex, width);
        _argIndex = 4;
        _statement.bindLong(_argIndex, now);
        // Room fails here if a suspending transaction is active, because this blocking query would
        // not take part in it.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name, and each lookup throws if that column is
            // missing from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOffline");
            final ImageMapDatabaseItem _result;
            // Only the first row is read. Any further matching rows are ignored, and an empty
            // result yields null.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpExpiration;
                _tmpExpiration = _cursor.getLong(_cursorIndexOfExpiration);
                final boolean _tmpIsOffline;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsOffline);
                // Any nonzero stored value counts as offline, not only 1.
                _tmpIsOffline = _tmp != 0;
                _result = new ImageMapDatabaseItem(_tmpId,_tmpHeight,_tmpWidth,_tmpUrl,_tmpExpiration,_tmpIsOffline);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released in finally, so both are freed even when
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * An empty list means no type converters are needed, because every column maps to a plain
     * String, int, long or boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
