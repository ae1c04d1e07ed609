/*
 * Implements AttachmentMapDao over attachment_map_table in a Room database with three suspend
 * operations: look up one attachment by sheet id and attachment id, store an attachment, and
 * delete attachments whose expiration has passed. Each operation is wrapped in a Callable handed
 * to CoroutinesRoom.execute, which returns the result through the Kotlin continuation. Writes go
 * through one insertion adapter built in the constructor, and a read maps its cursor row back to
 * an AttachmentMapDatabaseItem through __entityAttachmentMapDatabaseItem. The insert and the
 * delete each run in their own transaction, which is committed only when setTransactionSuccessful
 * is reached.
 */
package com.cytefen.android.repositories.attachmentmap;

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

public final class AttachmentMapDao_Impl implements AttachmentMapDao {
  public final RoomDatabase __db;

  /**
   * Built once per DAO and reused by every insert call.
   */
  public final EntityInsertionAdapter<AttachmentMapDatabaseItem> __insertionAdapterOfAttachmentMapDatabaseItem;

  public AttachmentMapDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttachmentMapDatabaseItem = new EntityInsertionAdapter<AttachmentMapDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a key or unique constraint
        // replaces it instead of failing. The eleven placeholders follow the column list in order.
        return "INSERT OR REPLACE INTO `attachment_map_table` (`attachmentId`,`createdByEmail`,`createdByName`,`expiration`,`mimeType`,`name`,`sheetId`,`sizeInKb`,`subType`,`type`,`url`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AttachmentMapDatabaseItem entity) {
        // Bind indexes start at 1 and must match the column order of the INSERT, so attachmentId
        // is 1 and url is 11; reordering either side stores values in the wrong columns.
        statement.bindLong(1, entity.getAttachmentId());
        statement.bindString(2, entity.getCreatedByEmail());
        statement.bindString(3, entity.getCreatedByName());
        statement.bindLong(4, entity.getExpiration());
        statement.bindString(5, entity.getMimeType());
        statement.bindString(6, entity.getName());
        statement.bindLong(7, entity.getSheetId());
        statement.bindLong(8, entity.getSizeInKb());
        statement.bindString(9, entity.getSubType());
        statement.bindString(10, entity.getType());
        statement.bindString(11, entity.getUrl());
      }
    };
  }

  @Override
  public Object lookupInternal(final long sheetId, final long attachmentId, final Continuation<? super AttachmentMapDatabaseItem> $completion) {
    final String _sql = "SELECT * FROM attachment_map_table WHERE sheetId = ? AND attachmentId = ?";
    // Takes a pooled query sized for two arguments, which is why it is released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sheetId);
    _argIndex++;
    _statement.bindLong(_argIndex, attachmentId);
    _argIndex++;
    // Lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs the read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AttachmentMapDatabaseItem>() {
      @Override
      @Nullable
      public AttachmentMapDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final AttachmentMapDatabaseItem _result;
        // Only the first row is mapped; if more rows matched, the rest are ignored.
        if (_cursor.moveToFirst()) {
          _result = __entityAttachmentMapDatabaseItem(_cursor);
        } else {
          _result = null;
        }
        return _result;
        } finally {
          _cursor.close();
          // Closing the cursor and releasing the statement in finally returns the pooled query
          // even when mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final AttachmentMapDatabaseItem item, final Continuation<? super Unit> $completion) {
    // The true argument marks this as a transactional write.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The insert runs in a transaction that is committed only when setTransactionSuccessful
        // runs; if insert throws, endTransaction ends it without committing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAttachmentMapDatabaseItem.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpiredItems(final long now, final Continuation<? super Unit> $completion) {
    // Deletes rows whose expiration is strictly less than now. For example, with now = 1000, a row
    // expiring at 999 is removed and one expiring at 1000 is kept.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM attachment_map_table WHERE expiration < ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex++;
        // The statement is compiled and bound before the transaction opens, and the delete is
        // committed only if executeUpdateDelete returns without throwing.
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

  /**
   * Reads one row at the cursor's current position into an AttachmentMapDatabaseItem, passing the
   * eleven values to the constructor in the same order as the table's columns.
   */
  private AttachmentMapDatabaseItem __entityAttachmentMapDatabaseItem(@NonNull final Cursor _cursor) {
    // Indexes are looked up by column name rather than position, so the SELECT * column order does
    // not matter; a missing column throws instead of reading the wrong field.
    final int _cursorIndexOfAttachmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentId");
    final int _cursorIndexOfCreatedByEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByEmail");
    final int _cursorIndexOfCreatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByName");
    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
    final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
    final int _cursorIndexOfSizeInKb = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeInKb");
    final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subType");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final long _tmpAttachmentId = _cursor.getLong(_cursorIndexOfAttachmentId);
    final String _tmpCreatedByEmail = _cursor.getString(_cursorIndexOfCreatedByEmail);
    final String _tmpCreatedByName = _cursor.getString(_cursorIndexOfCreatedByName);
    final long _tmpExpiration = _cursor.getLong(_cursorIndexOfExpiration);
    final String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final long _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
    final long _tmpSizeInKb = _cursor.getLong(_cursorIndexOfSizeInKb);
    final String _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
    final AttachmentMapDatabaseItem _item = new AttachmentMapDatabaseItem(_tmpAttachmentId,_tmpCreatedByEmail,_tmpCreatedByName,_tmpExpiration,_tmpMimeType,_tmpName,_tmpSheetId,_tmpSizeInKb,_tmpSubType,_tmpType,_tmpUrl);
    return _item;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // This DAO needs no type converters, since every column is read and written as a long or a
    // string.
    return java.util.Collections.emptyList();
  }
}
