/*
 * Implements the contacts DAO on a Room database, with one table `contacts` holding `idx`, `name`
 * and `email`. Writes go through an insertion adapter or a shared delete statement, both built
 * once in the constructor and reused on every call. Reads run a SQL query and turn each cursor row
 * into a ContactsDatabaseItem. Every method wraps its work in a Callable and passes it to
 * CoroutinesRoom.execute with the caller's continuation, so each one is a suspending call whose
 * result comes back through that continuation. Writes pass true and do their statements inside an
 * explicit transaction; reads pass false along with a cancellation signal.
 */
package com.cytefen.android.repositories.contacts;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ContactsDao_Impl implements ContactsDao {
  /**
   * Every statement, transaction and query in this class runs against this database.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ContactsDatabaseItem> __insertionAdapterOfContactsDatabaseItem;

  public final SharedSQLiteStatement __preparedStmtOfDeleteContactsAfter;

  public ContactsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the insert statement once and binds each entity into it; it is used only by insert.
    this.__insertionAdapterOfContactsDatabaseItem = new EntityInsertionAdapter<ContactsDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that conflicts on a unique or primary key instead of
        // failing, so inserting an item with an existing key updates that row.
        return "INSERT OR REPLACE INTO `contacts` (`idx`,`name`,`email`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ContactsDatabaseItem entity) {
        // Bind positions must follow the column order in the query: 1 is idx, 2 is name and 3 is
        // email.
        statement.bindLong(1, entity.getIdx());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getEmail());
      }
    };
    // The delete statement is compiled once and lent out through acquire and release on each
    // deleteContactsAfter call.
    this.__preparedStmtOfDeleteContactsAfter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose idx is strictly greater than the bound value. With rows 1 to 5
        // and a bound value of 3, rows 4 and 5 are deleted and rows 1 to 3 stay.
        final String _query = "DELETE FROM contacts WHERE idx > ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final List<ContactsDatabaseItem> items,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list is written in one transaction. If binding or inserting any item throws,
        // setTransactionSuccessful is skipped and none of the rows are committed. An empty list
        // commits an empty transaction.
        __db.beginTransaction();
        try {
          __insertionAdapterOfContactsDatabaseItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction commits only when the transaction was marked successful; otherwise it
          // rolls back.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteContactsAfter(final int idx, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts. The outer finally
        // releases it even if the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContactsAfter.acquire();
        int _argIndex = 1;
        // The int idx widens to a long for binding.
        _stmt.bindLong(_argIndex, idx);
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
          __preparedStmtOfDeleteContactsAfter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllContacts(final Continuation<? super List<ContactsDatabaseItem>> continuation) {
    // Rows are sorted by name, then by email, so contacts with the same name come back ordered by
    // email.
    final String _sql = "SELECT * FROM contacts ORDER BY name ASC, email ASC";
    // The query has no bind arguments. The pooled statement is released in the finally block after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ContactsDatabaseItem>>() {
      @Override
      public List<ContactsDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws if a column is missing from the result.
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          // The list is presized to the row count. An empty table gives an empty list, never null.
          final List<ContactsDatabaseItem> _result = new ArrayList<ContactsDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactsDatabaseItem _item;
            final int _tmpIdx;
            _tmpIdx = _cursor.getInt(_cursorIndexOfIdx);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item = new ContactsDatabaseItem(_tmpIdx,_tmpName,_tmpEmail);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getContactsForPattern(final String pattern,
      final Continuation<? super List<ContactsDatabaseItem>> continuation) {
    // The same pattern is bound to both LIKE clauses, so a row matches when either its email or
    // its name matches. The caller supplies any % or _ wildcards and escapes literal ones with a
    // backslash. For example, "%ann%" matches the name "Joanna".
    final String _sql = "SELECT * FROM contacts WHERE (email LIKE ? ESCAPE '\\' OR name LIKE ? ESCAPE '\\') ORDER BY name ASC, email ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both placeholders get the same pattern, at positions 1 and 2.
    _statement.bindString(_argIndex, pattern);
    _argIndex = 2;
    _statement.bindString(_argIndex, pattern);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ContactsDatabaseItem>>() {
      @Override
      public List<ContactsDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final List<ContactsDatabaseItem> _result = new ArrayList<ContactsDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ContactsDatabaseItem _item;
            final int _tmpIdx;
            _tmpIdx = _cursor.getInt(_cursorIndexOfIdx);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item = new ContactsDatabaseItem(_tmpIdx,_tmpName,_tmpEmail);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released whether mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * No type converters are needed, because every column is read and written as a plain int or
   * string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
