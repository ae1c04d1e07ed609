/*
 * Implements TemplatesDao over a Room database for templates_table. Writes go through one
 * insertion adapter that upserts TemplatesDatabaseItem rows. Reads run blocking SQL on the calling
 * thread and turn each cursor row into an item through one shared mapping helper. The suspending
 * writes hand their work to Room's coroutine support inside a transaction. Every read ends its
 * ordering with rowId ascending, so rows that tie on the earlier sort keys come back in rowId
 * order.
 */
package com.cytefen.android.repositories.templates;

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

public final class TemplatesDao_Impl implements TemplatesDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<TemplatesDatabaseItem> __insertionAdapterOfTemplatesDatabaseItem;

  public TemplatesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemplatesDatabaseItem = new EntityInsertionAdapter<TemplatesDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE overwrites a row that conflicts on a key or unique constraint instead
        // of failing. nullif turns a rowId of 0 into NULL, while a rowId of 7 is stored as 7.
        return "INSERT OR REPLACE INTO `templates_table` (`blank`,`category`,`description`,`id`,`image`,`language`,`name`,`rowId`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TemplatesDatabaseItem entity) {
        // Placeholders are numbered from 1 in the INSERT's column order; blank is stored as 1 for
        // true and 0 for false, which getBlankTemplates relies on.
        statement.bindLong(1, entity.getBlank() ? 1 : 0);
        // category and image may be null and get an explicit SQL NULL; description, language and
        // name are bound with no check, so callers must supply non-null values for them.
        if (entity.getCategory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategory());
        }
        statement.bindString(3, entity.getDescription());
        statement.bindLong(4, entity.getId());
        if (entity.getImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImage());
        }
        statement.bindString(6, entity.getLanguage());
        statement.bindString(7, entity.getName());
        statement.bindLong(8, entity.getRowId());
      }
    };
  }

  @Override
  public List<TemplatesDatabaseItem> getFeaturedTemplates() {
    // Only rows whose category is exactly Featured Templates are returned, lowest rowId first; an
    // empty table yields an empty list.
    final String _sql = "SELECT * FROM templates_table WHERE category = \"Featured Templates\" ORDER BY rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // Throws if this blocking query is called inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      // Runs even if mapping throws, closing the cursor and returning the query object to Room's
      // pool; a released statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemplatesDatabaseItem> getTemplatesImpl(final String language) {
    final String _sql = "SELECT * FROM templates_table WHERE language = (?) ORDER BY rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null language binds SQL NULL. Because language = NULL is never true in SQL, the result is
    // then empty rather than the rows that have a null language.
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemplatesDatabaseItem> getBlankTemplates() {
    // Matches the 1 that the insertion adapter writes for true; rows stored with 0 are left out.
    final String _sql = "SELECT * FROM templates_table WHERE blank = 1 ORDER BY rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemplatesDatabaseItem> getTemplatesSortedByBlankImpl(final String language) {
    // blank DESC puts blank templates first, and rowId orders each group: rows (rowId 1, blank 0),
    // (2, 1) and (3, 0) come back as 2, 1, 3.
    final String _sql = "SELECT * FROM templates_table WHERE language = (?) ORDER BY blank DESC, rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemplatesDatabaseItem> getTemplatesSortedByCategoryImpl(final String language) {
    // category DESC sorts categories in reverse text order. SQLite treats NULL as smaller than any
    // value, so templates without a category come last, each group in rowId order.
    final String _sql = "SELECT * FROM templates_table WHERE language = (?) ORDER BY category DESC, rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemplatesDatabaseItem> getTemplatesSortedByBlankSortedByCategoryImpl(final String language) {
    // Blank templates come first; within each blank value, categories run in reverse order with
    // NULL last, and rowId breaks any remaining ties.
    final String _sql = "SELECT * FROM templates_table WHERE language = (?) ORDER BY blank DESC, category DESC, rowId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
    final List<TemplatesDatabaseItem> _result = new ArrayList<TemplatesDatabaseItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityTemplatesDatabaseItem(_cursor));
    }
    return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // The true flag makes Room run the callable on its transaction dispatcher, or directly if a
    // transaction is already open, and suspends the caller until it returns Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM templates_table";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // The delete commits only if setTransactionSuccessful is reached; if executeUpdateDelete
        // throws, endTransaction in finally rolls it back and the table is left as it was.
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
  public Object insertAllTemplateItems(final Collection<TemplatesDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All items are written in one transaction, so if any insert throws, none of them
          // persist. An empty collection inserts nothing and still commits.
          __insertionAdapterOfTemplatesDatabaseItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceAllTemplateItems(final Collection<TemplatesDatabaseItem> items, final Continuation<? super Unit> $completion) {
    // Runs the interface's default body inside one suspending transaction, so all the database
    // calls it makes commit or roll back together. Calling super reaches the default rather than
    // this override, which would recurse.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> TemplatesDao.super.replaceAllTemplateItems(items, __cont), $completion);
  }

  /**
   * Maps the cursor's current row, so the caller must already have moved the cursor onto a row.
   * Column indices are looked up by name on each call, and a missing column throws.
   */
  private TemplatesDatabaseItem __entityTemplatesDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfBlank = CursorUtil.getColumnIndexOrThrow(_cursor, "blank");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
    // Any nonzero stored value reads back as true; description, language and name are read without
    // the null checks used for category and image.
    final boolean _tmpBlank = _cursor.getInt(_cursorIndexOfBlank) != 0;
    final String _tmpCategory = _cursor.isNull(_cursorIndexOfCategory) ? null : _cursor.getString(_cursorIndexOfCategory);
    final String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    final long _tmpId = _cursor.getLong(_cursorIndexOfId);
    final String _tmpImage = _cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage);
    final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final TemplatesDatabaseItem _item = new TemplatesDatabaseItem(_tmpBlank,_tmpCategory,_tmpDescription,_tmpId,_tmpImage,_tmpLanguage,_tmpName);
    // rowId is not a constructor argument, so it is set afterwards through the setter.
    _item.setRowId(_cursor.getInt(_cursorIndexOfRowId));
    return _item;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because no type converters are needed: every column maps directly to a
    // boolean, string or number.
    return java.util.Collections.emptyList();
  }
}
