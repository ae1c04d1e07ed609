/*
 * Room DAO over the account table, which stores entries as name and value pairs.
 * getAccountItemInternal reads one entry's value by name, and updateEntryInternal inserts or
 * replaces an entry. Both are suspend functions that run their SQL through CoroutinesRoom.execute
 * and resume the caller through the Continuation.
 */
package com.cytefen.android.repositories.accountinfo;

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

public final class AccountInfoDao_Impl implements AccountInfoDao {
  public final RoomDatabase __db;

  public AccountInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns null both when no row matches and when the stored value is SQL NULL. Only the first
   * matching row is read.
   */
  @Override
  public Object getAccountItemInternal(final String entryName, final Continuation<? super String> $completion) {
    final String _sql = "Select entry_value from account where entry_name=?";
    // The acquired query is pooled. It is released in the finally block below, after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (entryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entryName);
    }
    _argIndex++;
    // The cancellation signal lets a cancelled coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final String _result;
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getString(0);
        } else {
          _result = null;
        }
        return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateEntryInternal(final String entry_name, final String entry_value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // With insert or replace, SQLite deletes the existing row first when the new row conflicts
        // on a unique or primary key.
        final String _sql = "insert or replace into account(entry_value, entry_name) values (?, ?)";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binding order follows the column list, so the value goes to ?1 and the name to ?2.
        // Swapping them would store the name as the value.
        if (entry_value == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, entry_value);
        }
        _argIndex++;
        if (entry_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, entry_name);
        }
        _argIndex++;
        // endTransaction in finally rolls the write back unless setTransactionSuccessful was
        // reached.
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The DAO needs no type converters.
    return java.util.Collections.emptyList();
  }
}
