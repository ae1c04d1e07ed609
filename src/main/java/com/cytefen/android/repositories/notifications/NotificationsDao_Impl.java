/*
 * Implements NotificationsDao over the notifications table in Room. Inserts replace whole rows, a
 * status update rewrites only id and status, and fixed SQL statements mark rows read, mark them
 * pending deletion or delete them. One-shot reads run through CoroutinesRoom.execute as suspend
 * calls. The two list flows and the unseen count use CoroutinesRoom.createFlow, which watches the
 * notifications table and runs the query again after each write to it. Every write runs in its own
 * transaction that is begun, marked successful and ended in that order, so a statement that throws
 * is rolled back. Every full-row read goes through one cursor mapper.
 */
package com.cytefen.android.repositories.notifications;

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

public final class NotificationsDao_Impl implements NotificationsDao {
  /**
   * This is the database that every query and transaction here runs on, and the adapters below
   * compile their statements against it.
   */
  public final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE. A row that conflicts on a unique key is removed and
   * the new one inserted, so none of its old columns survive, pendingDeletion included.
   */
  public final EntityInsertionAdapter<NotificationsDatabaseItem> __insertionAdapterOfNotificationsDatabaseItem;


  /**
   * Updates only id and status. Every other column, pendingDeletion included, keeps its stored
   * value.
   */
  public final EntityDeletionOrUpdateAdapter<NotificationsDatabaseItemStatusUpdate> __updateAdapterOfNotificationsDatabaseItemStatusUpdateAsnotifications;

  public NotificationsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationsDatabaseItem = new EntityInsertionAdapter<NotificationsDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here sets the bind indexes 1 to 13 used in bind() below.
        return "INSERT OR REPLACE INTO `notifications` (`createdAt`,`id`,`message`,`status`,`subject`,`subtype`,`tabType`,`title`,`triggeredByDisplayName`,`triggeredByImageId`,`triggeredByJson`,`type`,`pendingDeletion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NotificationsDatabaseItem entity) {
        // Non-null properties are bound directly. Each nullable one binds SQL NULL when it is
        // absent.
        statement.bindLong(1, entity.getCreatedAt());
        statement.bindLong(2, entity.getId());
        if (entity.getMessage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMessage());
        }
        // Status is stored as its enum constant name. The SQL literals below, such as 'UNSEEN' and
        // 'READ', match against that text, and the mapper reads it back with valueOf.
        final String _tmpE4 = entity.getStatus() == null ? null : entity.getStatus().name();
        if (_tmpE4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmpE4);
        }
        if (entity.getSubject() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSubject());
        }
        if (entity.getSubtype() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSubtype());
        }
        statement.bindString(7, entity.getTabType());
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTitle());
        }
        statement.bindString(9, entity.getTriggeredByDisplayName());
        if (entity.getTriggeredByImageId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTriggeredByImageId());
        }
        if (entity.getTriggeredByJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTriggeredByJson());
        }
        statement.bindString(12, entity.getType());
        // Stores the boolean as 1 or 0. The mapper reads any nonzero value as true.
        statement.bindLong(13, entity.getPendingDeletion() ? 1 : 0);
      }
    };
    this.__updateAdapterOfNotificationsDatabaseItemStatusUpdateAsnotifications = new EntityDeletionOrUpdateAdapter<NotificationsDatabaseItemStatusUpdate>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The same id is bound both to the SET and to the WHERE, so the row keeps its key. If no
        // row has that id, nothing changes and no error is raised.
        return "UPDATE OR ABORT `notifications` SET `id` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NotificationsDatabaseItemStatusUpdate entity) {
        statement.bindLong(1, entity.getId());
        final String _tmpE2 = entity.getStatus() == null ? null : entity.getStatus().name();
        if (_tmpE2 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmpE2);
        }
        // Binds the id a second time for the WHERE clause, matching the value set at index 1.
        statement.bindLong(3, entity.getId());
      }
    };
  }

  @Override
  public Object countNotificationsInternal(final Continuation<? super Integer> $completion) {
    // Gives 1 if the table has at least one row and 0 if it is empty. EXISTS with LIMIT 1 stops at
    // the first row instead of counting them.
    final String _sql = "SELECT EXISTS(SELECT 1 from notifications LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // The signal lets the running query be cancelled together with the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs this as a plain read, outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        // EXISTS always yields one row. The null branch only covers a cursor with no row or a NULL
        // value.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getInt(0);
        } else {
          _result = null;
        }
        return _result;
        } finally {
          _cursor.close();
          // The statement is released as soon as this one-shot read finishes. The flows below
          // instead keep theirs until finalize, because their query runs again on every table
          // change.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getNotificationIds(final Continuation<? super List<Long>> $completion) {
    // Returns only the ids, newest createdAt first.
    final String _sql = "SELECT id FROM notifications ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Long>>() {
      @Override
      @Nullable
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        // The list is sized in advance to the number of rows the cursor holds.
        final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // A NULL id becomes a null entry rather than being skipped.
          _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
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
  @NonNull
  public Flow<Integer> getUnseenNotificationCountFlow() {
    // Counts the rows whose status is UNSEEN. For example, after markUnseenAsUnread commits, the
    // flow emits 0.
    final String _sql = "SELECT COUNT(*) FROM notifications WHERE status = 'UNSEEN'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // The table list names notifications, so any committed write to it triggers a fresh count.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"notifications"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getInt(0);
        } else {
          _result = null;
        }
        return _result;
        } finally {
          // Only the cursor is closed here. The statement stays alive so the next run can reuse
          // it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared statement when the callable is finalized, since each run of the flow
        // reuses that statement.
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<NotificationsDatabaseItem>> getNotificationsByCreatedAtDesc() {
    // Emits every full row, newest createdAt first, and emits again on each change to the table.
    final String _sql = "SELECT * FROM notifications ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"notifications"}, new Callable<List<NotificationsDatabaseItem>>() {
      @Override
      @Nullable
      public List<NotificationsDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<NotificationsDatabaseItem> _result = new ArrayList<NotificationsDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityNotificationsDatabaseItem(_cursor));
        }
        return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<NotificationsDatabaseItem>> getRequestNotificationsByCreatedAtDesc() {
    // Keeps only the rows whose tabType is REQUEST, in the same newest-first order.
    final String _sql = "SELECT * FROM notifications WHERE tabType = 'REQUEST' ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"notifications"}, new Callable<List<NotificationsDatabaseItem>>() {
      @Override
      @Nullable
      public List<NotificationsDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<NotificationsDatabaseItem> _result = new ArrayList<NotificationsDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityNotificationsDatabaseItem(_cursor));
        }
        return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object lookup(final long id, final Continuation<? super NotificationsDatabaseItem> $completion) {
    // Looks up one row by id.
    final String _sql = "SELECT * FROM notifications WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NotificationsDatabaseItem>() {
      @Override
      @Nullable
      public NotificationsDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final NotificationsDatabaseItem _result;
        // When no row matches, moveToFirst fails and the result is null.
        if (_cursor.moveToFirst()) {
          _result = __entityNotificationsDatabaseItem(_cursor);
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
  public Object insert(final List<NotificationsDatabaseItem> notifications, final Continuation<? super Unit> $completion) {
    // The true argument marks this as a write, which Room runs in its write context.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction wraps the whole batch, so either all listed rows are committed or none
        // are.
        __db.beginTransaction();
        try {
          __insertionAdapterOfNotificationsDatabaseItem.insert(notifications);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final NotificationsDatabaseItem notification, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // This single-row version follows the same transaction steps as the list version.
          __insertionAdapterOfNotificationsDatabaseItem.insert(notification);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateStatus(final NotificationsDatabaseItemStatusUpdate notificationsDatabaseItemStatusUpdate, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the partial UPDATE for this entity's id. If the id is missing, the update affects
          // zero rows without error.
          __updateAdapterOfNotificationsDatabaseItemStatusUpdateAsnotifications.handle(notificationsDatabaseItemStatusUpdate);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAsRead(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Sets one row to READ whatever its current status. For example, row 7 in UNSEEN moves to
        // READ, and the unseen count flow drops by one.
        final String _sql = "UPDATE notifications SET status = 'READ' WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex++;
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
  public Object markUnseenAsUnread(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Moves every UNSEEN row to UNREAD in one statement and leaves rows in any other status as
        // they are.
        final String _sql = "UPDATE notifications SET status = 'UNREAD' WHERE status = 'UNSEEN'";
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
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes the row with this id. An id that is not stored changes nothing.
        final String _sql = "DELETE FROM notifications WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex++;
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
  public Object deleteAll(final List<Long> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Builds one placeholder per id. For example, ids [3, 5, 9] give "id IN (?,?,?)", bound in
        // list order.
        _stringBuilder.append("DELETE FROM notifications WHERE id IN (");
        final int _inputSizeIds = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeIds);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholder positions start at 1 and follow the iteration order of the list.
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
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
  public Object deleteThrough(final long through, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes every row whose id is at most through. For example, through = 100 removes ids 57
        // and 100 but keeps 101.
        final String _sql = "DELETE FROM notifications WHERE id <= ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, through);
        _argIndex++;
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
  public Object getLatestNotificationId(final Continuation<? super Long> $completion) {
    // MAX over an empty table gives NULL, which is returned as null.
    final String _sql = "SELECT MAX(id) FROM notifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Long _result;
        // A NULL column, from an empty table, takes the null branch rather than reading 0.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getLong(0);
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
  public Object getLatestUnseenNotificationId(final Continuation<? super Long> $completion) {
    // The highest id among UNSEEN rows, or null when none is unseen.
    final String _sql = "SELECT MAX(id) FROM notifications WHERE status = 'UNSEEN'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Long _result;
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getLong(0);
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
  public Object markAllAsPendingDeletion(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Sets the flag on every row but deletes nothing. unmarkAllAsPendingDeletion clears it
        // again.
        final String _sql = "UPDATE notifications SET pendingDeletion = 1";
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
  public Object markAsPendingDeletion(final long[] ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Uses the same one-placeholder-per-id construction as deleteAll, here over a primitive
        // long array.
        _stringBuilder.append("UPDATE notifications SET pendingDeletion = 1 WHERE id IN (");
        final int _inputSizeIds = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeIds);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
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
  public Object unmarkAllAsPendingDeletion(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Clears the flag on every row, undoing both marking methods.
        final String _sql = "UPDATE notifications SET pendingDeletion = 0";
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

  /**
   * Maps the current cursor row to an entity. Columns are found by name, so the order of SELECT *
   * does not matter, and a missing column throws.
   */
  private NotificationsDatabaseItem __entityNotificationsDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
    final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
    final int _cursorIndexOfTabType = CursorUtil.getColumnIndexOrThrow(_cursor, "tabType");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfTriggeredByDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "triggeredByDisplayName");
    final int _cursorIndexOfTriggeredByImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "triggeredByImageId");
    final int _cursorIndexOfTriggeredByJson = CursorUtil.getColumnIndexOrThrow(_cursor, "triggeredByJson");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfPendingDeletion = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingDeletion");
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    final long _tmpId = _cursor.getLong(_cursorIndexOfId);
    // Each nullable column is checked with isNull and read as null instead of being converted.
    final String _tmpMessage = _cursor.isNull(_cursorIndexOfMessage) ? null : _cursor.getString(_cursorIndexOfMessage);
    // Turns the stored text back into the enum with valueOf. Text that matches no constant throws
    // IllegalArgumentException.
    final NotificationsDatabaseItemStatus _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : NotificationsDatabaseItemStatus.valueOf(_cursor.getString(_cursorIndexOfStatus));
    final String _tmpSubject = _cursor.isNull(_cursorIndexOfSubject) ? null : _cursor.getString(_cursorIndexOfSubject);
    final String _tmpSubtype = _cursor.isNull(_cursorIndexOfSubtype) ? null : _cursor.getString(_cursorIndexOfSubtype);
    // tabType, triggeredByDisplayName and type are read without a null check. insert binds them as
    // non-null strings.
    final String _tmpTabType = _cursor.getString(_cursorIndexOfTabType);
    final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
    final String _tmpTriggeredByDisplayName = _cursor.getString(_cursorIndexOfTriggeredByDisplayName);
    final String _tmpTriggeredByImageId = _cursor.isNull(_cursorIndexOfTriggeredByImageId) ? null : _cursor.getString(_cursorIndexOfTriggeredByImageId);
    final String _tmpTriggeredByJson = _cursor.isNull(_cursorIndexOfTriggeredByJson) ? null : _cursor.getString(_cursorIndexOfTriggeredByJson);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    // Any nonzero integer reads as true, matching the 1 or 0 written on insert.
    final boolean _tmpPendingDeletion = _cursor.getInt(_cursorIndexOfPendingDeletion) != 0;
    final NotificationsDatabaseItem _item = new NotificationsDatabaseItem(_tmpCreatedAt,_tmpId,_tmpMessage,_tmpStatus,_tmpSubject,_tmpSubtype,_tmpTabType,_tmpTitle,_tmpTriggeredByDisplayName,_tmpTriggeredByImageId,_tmpTriggeredByJson,_tmpType,_tmpPendingDeletion);
    return _item;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty: status is stored by enum name inline and the boolean as an integer, so no
    // converter class is used.
    return java.util.Collections.emptyList();
  }
}
