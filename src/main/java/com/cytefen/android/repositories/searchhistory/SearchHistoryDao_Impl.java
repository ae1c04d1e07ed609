/*
 * Implements the Room data-access interface for search_history_table. It offers one insert path, a
 * single-row delete, a full clear, and a substring search exposed both as a suspend call and as a
 * Flow. Each write runs through CoroutinesRoom.execute with the transaction flag set and wraps its
 * statement in begin, mark successful and end. A thrown exception therefore skips the success
 * mark, and endTransaction rolls the work back. Both search variants bind a RoomSQLiteQuery before
 * running it and turn each cursor row into an item through the shared private row mapper.
 */
package com.cytefen.android.repositories.searchhistory;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  /**
   * Database on which every statement is compiled and every transaction is opened.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert. Its INSERT OR REPLACE makes a row
   * that clashes with an existing key replace that row instead of failing.
   */
  public final EntityInsertionAdapter<SearchHistoryDatabaseItem> __insertionAdapterOfSearchHistoryDatabaseItem;

  public SearchHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistoryDatabaseItem = new EntityInsertionAdapter<SearchHistoryDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `search_history_table` (`query`,`lastSearched`,`targetObjectId`,`itemType`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SearchHistoryDatabaseItem entity) {
        // Bind indices 1 to 4 follow the column order written in createQuery; reordering either
        // one without the other would store values in the wrong columns.
        statement.bindString(1, entity.getQuery());
        statement.bindLong(2, entity.getLastSearched());
        statement.bindLong(3, entity.getTargetObjectId());
        // itemType is the only column given a null branch, so a null item type is stored as SQL
        // NULL.
        if (entity.getItemType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getItemType());
        }
      }
    };
  }

  @Override
  public Object insert(final SearchHistoryDatabaseItem item, final Continuation<? super Unit> $completion) {
    // The true flag tells Room the block is a write transaction, so it runs on Room's transaction
    // context rather than on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSearchHistoryDatabaseItem.insert(item);
          // Reached only if the insert did not throw; without this mark, endTransaction would
          // discard the insert.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String query, final long targetObjectId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is compiled anew on every call and removes only rows matching both query
        // and targetObjectId. A null query binds NULL, and "query = NULL" is never true in SQL, so
        // nothing is deleted in that case.
        final String _sql = "DELETE FROM search_history_table where query = ? and targetObjectId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, query);
        }
        _argIndex++;
        _stmt.bindLong(_argIndex, targetObjectId);
        _argIndex++;
        __db.beginTransaction();
        try {
          // The affected-row count is not returned, so callers get Unit whether zero or several
          // rows matched.
          final int _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Has no WHERE clause, so it clears every row in the table.
        final String _sql = "DELETE FROM search_history_table";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        __db.beginTransaction();
        try {
          final int _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSearchHistory(final String queryMustContain, final int maxResults, final Continuation<? super List<SearchHistoryDatabaseItem>> $completion) {
    // The argument is wrapped as '%' || ? || '%', so a search for "ab" matches stored queries such
    // as "lab" or "abc". ESCAPE lets a backslash make a following % or _ match literally, but this
    // method adds no escaping itself. Rows come newest first by lastSearched and are capped at
    // maxResults, so five matches with maxResults 3 return the three most recent. A null argument
    // makes the pattern NULL, which matches no row.
    final String _sql = "SELECT * FROM search_history_table where query LIKE '%' || ? || '%' ESCAPE '\\' order by lastSearched desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (queryMustContain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryMustContain);
    }
    _argIndex++;
    _statement.bindLong(_argIndex, maxResults);
    _argIndex++;
    // Lets Room abort the running cursor query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a single SELECT needs no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SearchHistoryDatabaseItem>>() {
      @Override
      @Nullable
      public List<SearchHistoryDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        // Presized to the cursor's row count so the list does not grow while rows are added.
        final List<SearchHistoryDatabaseItem> _result = new ArrayList<SearchHistoryDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entitySearchHistoryDatabaseItem(_cursor));
        }
        return _result;
        } finally {
          _cursor.close();
          // Releases the statement right after its single use, returning it to Room's query pool.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<List<SearchHistoryDatabaseItem>> getSearchHistoryFlow(final String queryMustContain, final int maxResults) {
    // Uses the same SQL and binding as getSearchHistory. Here the bound statement is kept alive
    // for the life of the Flow.
    final String _sql = "SELECT * FROM search_history_table where query LIKE '%' || ? || '%' ESCAPE '\\' order by lastSearched desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (queryMustContain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, queryMustContain);
    }
    _argIndex++;
    _statement.bindLong(_argIndex, maxResults);
    _argIndex++;
    // Room reruns the callable whenever it sees a write to search_history_table, so the same bound
    // statement is executed again for each emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"search_history_table"}, new Callable<List<SearchHistoryDatabaseItem>>() {
      @Override
      @Nullable
      public List<SearchHistoryDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<SearchHistoryDatabaseItem> _result = new ArrayList<SearchHistoryDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entitySearchHistoryDatabaseItem(_cursor));
        }
        return _result;
        } finally {
          // Only the cursor is closed after each run; the statement must stay usable for later
          // reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is finalized, since any emission may
        // still need it.
        _statement.release();
      }
    });
  }

  private SearchHistoryDatabaseItem __entitySearchHistoryDatabaseItem(@NonNull final Cursor _cursor) {
    // Columns are looked up by name for every row, and a column missing from the result throws
    // instead of being read as a wrong index.
    final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
    final int _cursorIndexOfLastSearched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSearched");
    final int _cursorIndexOfTargetObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetObjectId");
    final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "itemType");
    final String _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
    final long _tmpLastSearched = _cursor.getLong(_cursorIndexOfLastSearched);
    final long _tmpTargetObjectId = _cursor.getLong(_cursorIndexOfTargetObjectId);
    // A NULL itemType becomes a Java null; the other three columns are read directly.
    final String _tmpItemType = _cursor.isNull(_cursorIndexOfItemType) ? null : _cursor.getString(_cursorIndexOfItemType);
    final SearchHistoryDatabaseItem _item = new SearchHistoryDatabaseItem(_tmpQuery,_tmpLastSearched,_tmpTargetObjectId,_tmpItemType);
    return _item;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list, because none of this table's columns needs a type converter.
    return java.util.Collections.emptyList();
  }
}
