/*
 * Stores, updates and reads comment rows of the async_conversations table through Room, and
 * attaches rows from async_comment_attachments matched by comment uuid. Writes hand a Callable to
 * CoroutinesRoom.execute, which runs a single prepared adapter or shared statement inside a
 * database transaction. Reads turn cursor rows into CommentDatabaseItem objects: the comment
 * column is decoded from JSON by a lazily fetched type converter, and the status column is mapped
 * to an enum by a string switch. Three read methods make two passes over one cursor. The first
 * pass collects uuids, then one batched IN query fills per-uuid attachment lists, and the second
 * pass builds the results. All methods share the database handle and the adapters and statements
 * built once in the constructor.
 */
package com.cytefen.android.repositories.conversations.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytefen.android.apiclientprovider.dto.CommentData;
import com.cytefen.android.repositories.conversations.db.relation.CommentWithAttachments;
import com.cytefen.android.repositories.db.typeconverter.CommentDataSerializationTypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each public DAO method returns Object because it implements a Kotlin suspend function. The
 * Continuation parameter receives the value, or Unit for writes, once CoroutinesRoom.execute
 * finishes the Callable.
 */
public final class AsyncConversationsDao_Impl implements AsyncConversationsDao {
  /**
   * Every statement, transaction and cursor query below runs against this database. It also
   * supplies the JSON type converter on first use.
   */
  public final RoomDatabase __db;

  /**
   * Writes all seven columns of a new row. OR ABORT means a constraint violation throws out of
   * insert(), so the surrounding transaction is never marked successful and is rolled back.
   */
  public final EntityInsertionAdapter<CommentDatabaseItem> __insertionAdapterOfCommentDatabaseItem;

  /**
   * Changes only commentId and status of the row whose uuid matches. The uuid is also written back
   * in SET with the same value, so the key itself never changes.
   */
  public final EntityDeletionOrUpdateAdapter<UpdateCommentDatabaseItem> __updateAdapterOfUpdateCommentDatabaseItemAsCommentDatabaseItem;

  /**
   * Like the comment updater, but also rewrites parentThreadId of the row matched by uuid.
   */
  public final EntityDeletionOrUpdateAdapter<UpdateConversationDatabaseItem> __updateAdapterOfUpdateConversationDatabaseItemAsCommentDatabaseItem;

  /**
   * Changes only the status column of the row matched by uuid.
   */
  public final EntityDeletionOrUpdateAdapter<UpdateCommentDatabaseItemStatus> __updateAdapterOfUpdateCommentDatabaseItemStatusAsCommentDatabaseItem;

  /**
   * Reusable delete-by-uuid statement. Callers must pair acquire() with release(), as
   * deleteSubmission does, so it can be handed out again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteSubmission;

  /**
   * Reusable statement that empties the whole async_conversations table. No method in this class
   * acquires it.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable delete-by-sheetId statement. The SQL has no status filter, so every row of the sheet
   * goes, whatever its status.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteSheetPendingComments;

  /**
   * Starts null and is filled on the first call to the synchronized accessor below. Read it
   * through __commentDataSerializationTypeConverter(), not directly, or the first use sees null.
   */
  public CommentDataSerializationTypeConverter __commentDataSerializationTypeConverter;

  /**
   * Only builds the query objects and keeps the database. No SQL runs until a DAO method is
   * called.
   */
  public AsyncConversationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentDatabaseItem = new EntityInsertionAdapter<CommentDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order here must match the bind indexes below: 1 uuid, 2 sheetId, 3 rowId, 4
        // parentThreadId, 5 commentId, 6 comment, 7 status.
        return "INSERT OR ABORT INTO `async_conversations` (`uuid`,`sheetId`,`rowId`,`parentThreadId`,`commentId`,`comment`,`status`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CommentDatabaseItem entity) {
        // The uuid and sheetId are bound with no null branch, unlike the nullable Long columns
        // that follow.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getSheetId());
        // Nullable Long columns get SQL NULL rather than 0, so the readers can tell "no value"
        // from a real 0 and map it back to null.
        if (entity.getRowId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getRowId());
        }
        if (entity.getParentThreadId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getParentThreadId());
        }
        if (entity.getCommentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCommentId());
        }
        // The comment object is stored as JSON text. If the converter yields null, the column
        // becomes NULL, but every reader then throws IllegalStateException for that row, so such a
        // row cannot be read back.
        final String _tmp = __commentDataSerializationTypeConverter().toJson(entity.getComment());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        // Status is stored as its upper-case constant name, using the switch further down.
        // getObsoleteComments compares against the same text "SUCCESS".
        statement.bindString(7, __CommentDatabaseItemStatus_enumToString(entity.getStatus()));
      }
    };
    this.__updateAdapterOfUpdateCommentDatabaseItemAsCommentDatabaseItem = new EntityDeletionOrUpdateAdapter<UpdateCommentDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // Parameter 4 is the WHERE key. Parameters 1 and 4 both receive the uuid, so the row keeps
        // its key while commentId and status are replaced.
        return "UPDATE OR ABORT `async_conversations` SET `uuid` = ?,`commentId` = ?,`status` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UpdateCommentDatabaseItem entity) {
        statement.bindString(1, entity.getUuid());
        // commentId is bound as a plain long with no null branch, unlike the insert adapter. Any
        // update passed here must therefore carry a commentId.
        statement.bindLong(2, entity.getCommentId());
        statement.bindString(3, __CommentDatabaseItemStatus_enumToString(entity.getStatus()));
        statement.bindString(4, entity.getUuid());
      }
    };
    this.__updateAdapterOfUpdateConversationDatabaseItemAsCommentDatabaseItem = new EntityDeletionOrUpdateAdapter<UpdateConversationDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as the comment update, with parentThreadId added. The WHERE uuid is
        // parameter 5.
        return "UPDATE OR ABORT `async_conversations` SET `uuid` = ?,`commentId` = ?,`parentThreadId` = ?,`status` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          UpdateConversationDatabaseItem entity) {
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getCommentId());
        // parentThreadId is bound without a null check, so this update always writes a concrete
        // thread id.
        statement.bindLong(3, entity.getParentThreadId());
        statement.bindString(4, __CommentDatabaseItemStatus_enumToString(entity.getStatus()));
        statement.bindString(5, entity.getUuid());
      }
    };
    this.__updateAdapterOfUpdateCommentDatabaseItemStatusAsCommentDatabaseItem = new EntityDeletionOrUpdateAdapter<UpdateCommentDatabaseItemStatus>(__db) {
      @Override
      public String createQuery() {
        // Only status effectively changes. The uuid in SET equals the uuid in WHERE.
        return "UPDATE OR ABORT `async_conversations` SET `uuid` = ?,`status` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UpdateCommentDatabaseItemStatus entity) {
        statement.bindString(1, entity.getUuid());
        statement.bindString(2, __CommentDatabaseItemStatus_enumToString(entity.getStatus()));
        statement.bindString(3, entity.getUuid());
      }
    };
    this.__preparedStmtOfDeleteSubmission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the conversation row only. Rows in async_comment_attachments that point to this
        // uuid are not touched by this statement.
        final String _query = "DELETE FROM async_conversations WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so executing it deletes every row in the table.
        final String _query = "DELETE FROM async_conversations";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSheetPendingComments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on sheetId alone. Despite the method name, rows with status SUCCESS or FAILED
        // are deleted too.
        final String _query = "DELETE FROM async_conversations WHERE sheetId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertPendingComment(final CommentDatabaseItem comment,
      Continuation<? super Unit> completion) {
    // The second argument (true) runs the Callable as a transaction-using write. The explicit
    // begin/end below wraps the single insert so it commits or rolls back as a unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCommentDatabaseItem.insert(comment);
          // This line is reached only if insert() did not throw. Without it, endTransaction in the
          // finally block rolls the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object updateComment(final UpdateCommentDatabaseItem update,
      Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle() runs the UPDATE for this uuid and returns the changed-row count, which is
          // discarded. An unknown uuid changes nothing and raises no error.
          __updateAdapterOfUpdateCommentDatabaseItemAsCommentDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object updateConversation(final UpdateConversationDatabaseItem update,
      Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same flow as updateComment, but writes parentThreadId as well. A missing uuid is
          // silently a no-op.
          __updateAdapterOfUpdateConversationDatabaseItemAsCommentDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object updateCommentStatus(final UpdateCommentDatabaseItemStatus update,
      Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Only the status moves, for example from PENDING to IN_PROGRESS. The row count is
          // ignored.
          __updateAdapterOfUpdateCommentDatabaseItemStatusAsCommentDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object deleteSubmission(final String uuid, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the outer try. The finally block
        // releases it whether or not the delete succeeds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubmission.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, uuid);
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded. Deleting an unknown uuid completes normally
            // with nothing removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to the shared slot. Skipping this would force the next caller to
          // compile a fresh copy.
          __preparedStmtOfDeleteSubmission.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Object deleteSheetPendingComments(final long sheetId, Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSheetPendingComments.acquire();
        int _argIndex = 1;
        // Binds the sheet id as the only parameter. All rows of that sheet are removed in one
        // statement.
        _stmt.bindLong(_argIndex, sheetId);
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
          // Released in finally, so a failing delete still hands the statement back.
          __preparedStmtOfDeleteSheetPendingComments.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Object getCommentById(final String uuid, Continuation<? super CommentDatabaseItem> $completion) {
    // This read uses no explicit transaction, because one SELECT gives a consistent snapshot by
    // itself.
    final String _sql = "SELECT * FROM async_conversations WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, uuid);
    // Lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CommentDatabaseItem>() {
      @Override
      public CommentDatabaseItem call() throws Exception {
        // A single pass only needs the plain cursor, so no copy is requested (false).
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name. If a column is missing, getColumnIndexOrThrow
          // throws instead of returning -1.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfParentThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentThreadId");
          final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final CommentDatabaseItem _result;
          // Only the first row is used. No match gives a null result, and extra rows with the same
          // uuid are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpSheetId;
            _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
            final Long _tmpRowId;
            // A NULL rowId becomes null, not 0, mirroring the bindNull on insert.
            if (_cursor.isNull(_cursorIndexOfRowId)) {
              _tmpRowId = null;
            } else {
              _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            }
            final Long _tmpParentThreadId;
            if (_cursor.isNull(_cursorIndexOfParentThreadId)) {
              _tmpParentThreadId = null;
            } else {
              _tmpParentThreadId = _cursor.getLong(_cursorIndexOfParentThreadId);
            }
            final Long _tmpCommentId;
            if (_cursor.isNull(_cursorIndexOfCommentId)) {
              _tmpCommentId = null;
            } else {
              _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
            }
            final CommentData _tmpComment;
            final String _tmp;
            // A NULL comment column skips the converter entirely and leads to the exception below.
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfComment);
            }
            if (_tmp == null) {
              _tmpComment = null;
            } else {
              _tmpComment = __commentDataSerializationTypeConverter().fromJson(_tmp);
            }
            // A NULL column, or JSON the converter turns into null, aborts the whole read. Every
            // returned item therefore carries a non-null comment.
            if (_tmpComment == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
            }
            final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
            // The status text must be one of the four constant names. Unknown text throws
            // IllegalArgumentException, and a NULL value makes the Java string switch throw
            // NullPointerException.
            _tmpStatus = __CommentDatabaseItemStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
            _result = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query object after the cursor is closed. It must not be reused
          // after release.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllCommentsWithAttachments(final long sheetId,
      Continuation<? super List<CommentWithAttachments>> $completion) {
    // Rows come back in database order. No ORDER BY is applied.
    final String _sql = "SELECT * FROM async_conversations WHERE sheetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, sheetId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs as a transaction (true) because two queries, the comments and then their attachments,
    // must see the same data.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<CommentWithAttachments>>() {
      @Override
      public List<CommentWithAttachments> call() throws Exception {
        __db.beginTransaction();
        try {
          // The second argument (true) lets DBUtil copy the cursor, since this cursor is walked
          // twice and shared with a nested query.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfParentThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentThreadId");
            final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // Maps each comment uuid to its attachment list. Every uuid starts with an empty list,
            // so a comment with no attachments gets [] rather than null.
            final ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>> _collectionAsyncCommentAttachments = new ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfUuid);
              // A repeated uuid keeps its first list, so two rows with the same uuid end up
              // sharing one list object.
              if (!_collectionAsyncCommentAttachments.containsKey(_tmpKey)) {
                _collectionAsyncCommentAttachments.put(_tmpKey, new ArrayList<CommentAttachmentDatabaseItem>());
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext() starts at row 0
            // again.
            _cursor.moveToPosition(-1);
            // One IN query, or chunked queries for very many keys, fills the lists in the map in
            // place.
            __fetchRelationshipasyncCommentAttachmentsAscomCytefenAndroidRepositoriesConversationsDbCommentAttachmentDatabaseItem(_collectionAsyncCommentAttachments);
            // Pre-sizes the result to the row count. For example, 3 matching rows give a list of
            // capacity 3.
            final List<CommentWithAttachments> _result = new ArrayList<CommentWithAttachments>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CommentDatabaseItem _item;
              final String _tmpUuid;
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              final long _tmpSheetId;
              _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
              final Long _tmpRowId;
              if (_cursor.isNull(_cursorIndexOfRowId)) {
                _tmpRowId = null;
              } else {
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
              }
              final Long _tmpParentThreadId;
              if (_cursor.isNull(_cursorIndexOfParentThreadId)) {
                _tmpParentThreadId = null;
              } else {
                _tmpParentThreadId = _cursor.getLong(_cursorIndexOfParentThreadId);
              }
              final Long _tmpCommentId;
              if (_cursor.isNull(_cursorIndexOfCommentId)) {
                _tmpCommentId = null;
              } else {
                _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
              }
              final CommentData _tmpComment;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfComment)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfComment);
              }
              if (_tmp == null) {
                _tmpComment = null;
              } else {
                _tmpComment = __commentDataSerializationTypeConverter().fromJson(_tmp);
              }
              // The same non-null comment rule as the single read applies. One bad row fails the
              // whole list and ends the transaction without success.
              if (_tmpComment == null) {
                throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
              }
              final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
              _tmpStatus = __CommentDatabaseItemStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
              _item = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
              final ArrayList<CommentAttachmentDatabaseItem> _tmpAsyncCommentAttachmentsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
              // Looks up the list filled by the relationship fetch, using the same uuid column as
              // the first pass.
              _tmpAsyncCommentAttachmentsCollection = _collectionAsyncCommentAttachments.get(_tmpKey_1);
              _result.add(new CommentWithAttachments(_item,_tmpAsyncCommentAttachmentsCollection));
            }
            // No data was written. Marking success simply lets endTransaction finish normally
            // instead of rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getPendingCommentsWithAttachmentsForThread(final long sheetId, final long parentThreadId,
      Continuation<? super List<CommentWithAttachments>> $completion) {
    // Both conditions must hold. A row whose parentThreadId is NULL never matches, because NULL =
    // ? is not true in SQL.
    final String _sql = "SELECT * FROM async_conversations WHERE sheetId = ? AND parentThreadId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, sheetId);
    _statement.bindLong(2, parentThreadId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Same two-pass, transactional read as getAllCommentsWithAttachments, narrowed to one thread
    // of one sheet.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<CommentWithAttachments>>() {
      @Override
      public List<CommentWithAttachments> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfParentThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentThreadId");
            final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>> _collectionAsyncCommentAttachments = new ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfUuid);
              if (!_collectionAsyncCommentAttachments.containsKey(_tmpKey)) {
                _collectionAsyncCommentAttachments.put(_tmpKey, new ArrayList<CommentAttachmentDatabaseItem>());
              }
            }
            // Rewind is required here too. Without it, the second loop would find the cursor
            // already past the last row and return an empty list.
            _cursor.moveToPosition(-1);
            // Attachments for every matched uuid are fetched before any result object is built.
            __fetchRelationshipasyncCommentAttachmentsAscomCytefenAndroidRepositoriesConversationsDbCommentAttachmentDatabaseItem(_collectionAsyncCommentAttachments);
            final List<CommentWithAttachments> _result = new ArrayList<CommentWithAttachments>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CommentDatabaseItem _item;
              final String _tmpUuid;
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              final long _tmpSheetId;
              _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
              final Long _tmpRowId;
              if (_cursor.isNull(_cursorIndexOfRowId)) {
                _tmpRowId = null;
              } else {
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
              }
              final Long _tmpParentThreadId;
              if (_cursor.isNull(_cursorIndexOfParentThreadId)) {
                _tmpParentThreadId = null;
              } else {
                _tmpParentThreadId = _cursor.getLong(_cursorIndexOfParentThreadId);
              }
              final Long _tmpCommentId;
              if (_cursor.isNull(_cursorIndexOfCommentId)) {
                _tmpCommentId = null;
              } else {
                _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
              }
              final CommentData _tmpComment;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfComment)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfComment);
              }
              if (_tmp == null) {
                _tmpComment = null;
              } else {
                _tmpComment = __commentDataSerializationTypeConverter().fromJson(_tmp);
              }
              if (_tmpComment == null) {
                throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
              }
              final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
              _tmpStatus = __CommentDatabaseItemStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
              _item = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
              final ArrayList<CommentAttachmentDatabaseItem> _tmpAsyncCommentAttachmentsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
              _tmpAsyncCommentAttachmentsCollection = _collectionAsyncCommentAttachments.get(_tmpKey_1);
              // Each result pairs an item with its attachment list. The list is empty when no
              // attachment row names that uuid.
              _result.add(new CommentWithAttachments(_item,_tmpAsyncCommentAttachmentsCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCommentWithAttachmentsByCommentId(final long commentId,
      Continuation<? super CommentWithAttachments> $completion) {
    // commentId can be NULL on rows not yet confirmed, and such rows can never match this
    // equality.
    final String _sql = "SELECT * FROM async_conversations WHERE commentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, commentId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Transactional because the comment lookup and the attachment lookup are two separate queries.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CommentWithAttachments>() {
      @Override
      public CommentWithAttachments call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            final int _cursorIndexOfParentThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentThreadId");
            final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
            final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>> _collectionAsyncCommentAttachments = new ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>>();
            // Collects every matching uuid, even though only the first row is turned into a result
            // below.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfUuid);
              if (!_collectionAsyncCommentAttachments.containsKey(_tmpKey)) {
                _collectionAsyncCommentAttachments.put(_tmpKey, new ArrayList<CommentAttachmentDatabaseItem>());
              }
            }
            _cursor.moveToPosition(-1);
            // Fills attachment lists for all collected uuids. Lists for rows after the first are
            // loaded but not returned.
            __fetchRelationshipasyncCommentAttachmentsAscomCytefenAndroidRepositoriesConversationsDbCommentAttachmentDatabaseItem(_collectionAsyncCommentAttachments);
            final CommentWithAttachments _result;
            // moveToFirst() positions on row 0 directly, so the earlier rewind only matters for
            // consistency. No row gives a null result.
            if (_cursor.moveToFirst()) {
              final CommentDatabaseItem _item;
              final String _tmpUuid;
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              final long _tmpSheetId;
              _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
              final Long _tmpRowId;
              if (_cursor.isNull(_cursorIndexOfRowId)) {
                _tmpRowId = null;
              } else {
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
              }
              final Long _tmpParentThreadId;
              if (_cursor.isNull(_cursorIndexOfParentThreadId)) {
                _tmpParentThreadId = null;
              } else {
                _tmpParentThreadId = _cursor.getLong(_cursorIndexOfParentThreadId);
              }
              final Long _tmpCommentId;
              if (_cursor.isNull(_cursorIndexOfCommentId)) {
                _tmpCommentId = null;
              } else {
                _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
              }
              final CommentData _tmpComment;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfComment)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfComment);
              }
              if (_tmp == null) {
                _tmpComment = null;
              } else {
                _tmpComment = __commentDataSerializationTypeConverter().fromJson(_tmp);
              }
              if (_tmpComment == null) {
                throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
              }
              final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
              _tmpStatus = __CommentDatabaseItemStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
              _item = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
              final ArrayList<CommentAttachmentDatabaseItem> _tmpAsyncCommentAttachmentsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
              _tmpAsyncCommentAttachmentsCollection = _collectionAsyncCommentAttachments.get(_tmpKey_1);
              // Wraps the first matching row with its attachments. Other rows sharing the
              // commentId are ignored.
              _result = new CommentWithAttachments(_item,_tmpAsyncCommentAttachmentsCollection);
            } else {
              _result = null;
            }
            // Read-only work is marked successful so the transaction ends without a rollback.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getObsoleteComments(
      Continuation<? super List<CommentDatabaseItem>> $completion) {
    // Selects rows whose status text is SUCCESS and whose uuid appears as commentUuid in no
    // attachment row. In other words, it finds finished comments with nothing attached. "SUCCESS"
    // matches the text written by the enum-to-string switch.
    final String _sql = "\n"
            + "        SELECT * FROM async_conversations \n"
            + "        WHERE uuid NOT IN (SELECT DISTINCT commentUuid FROM async_comment_attachments) \n"
            + "        AND status = \"SUCCESS\"\n"
            + "        ";
    // The query has no parameters, so the pooled query is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // One SELECT, with its subquery, runs as a single statement, so no explicit transaction is
    // opened.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CommentDatabaseItem>>() {
      @Override
      public List<CommentDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfSheetId = CursorUtil.getColumnIndexOrThrow(_cursor, "sheetId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfParentThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentThreadId");
          final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          // Capacity comes from the row count. An empty table gives an empty list, never null.
          final List<CommentDatabaseItem> _result = new ArrayList<CommentDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CommentDatabaseItem _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final long _tmpSheetId;
            _tmpSheetId = _cursor.getLong(_cursorIndexOfSheetId);
            final Long _tmpRowId;
            if (_cursor.isNull(_cursorIndexOfRowId)) {
              _tmpRowId = null;
            } else {
              _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            }
            final Long _tmpParentThreadId;
            if (_cursor.isNull(_cursorIndexOfParentThreadId)) {
              _tmpParentThreadId = null;
            } else {
              _tmpParentThreadId = _cursor.getLong(_cursorIndexOfParentThreadId);
            }
            final Long _tmpCommentId;
            if (_cursor.isNull(_cursorIndexOfCommentId)) {
              _tmpCommentId = null;
            } else {
              _tmpCommentId = _cursor.getLong(_cursorIndexOfCommentId);
            }
            final CommentData _tmpComment;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfComment)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfComment);
            }
            if (_tmp == null) {
              _tmpComment = null;
            } else {
              _tmpComment = __commentDataSerializationTypeConverter().fromJson(_tmp);
            }
            // Any selected row with a NULL or undecodable comment makes the whole call throw.
            if (_tmpComment == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
            }
            final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
            _tmpStatus = __CommentDatabaseItemStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus));
            _item = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Lazily fetches the JSON converter from the database the first time it is needed, then reuses
   * it. The method is synchronized so queries running on different threads see one initialized
   * instance.
   */
  public final synchronized CommentDataSerializationTypeConverter __commentDataSerializationTypeConverter(
      ) {
    if (__commentDataSerializationTypeConverter == null) {
      // Returns the converter instance the database was given for this class.
      // getRequiredConverters declares it as required.
      __commentDataSerializationTypeConverter = __db.getTypeConverter(CommentDataSerializationTypeConverter.class);
    }
    return __commentDataSerializationTypeConverter;
  }

  /**
   * Maps each constant to its exact name for storage. A null value makes the enum switch throw
   * NullPointerException. The default branch covers a constant added without a matching case.
   */
  public final String __CommentDatabaseItemStatus_enumToString(
      final CommentDatabaseItem.CommentDatabaseItemStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case IN_PROGRESS: return "IN_PROGRESS";
      case SUCCESS: return "SUCCESS";
      case FAILED: return "FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Inverse of the switch above. The match is exact and case-sensitive, so "pending" or "Success"
   * throws IllegalArgumentException, and a null string throws NullPointerException.
   */
  public final CommentDatabaseItem.CommentDatabaseItemStatus __CommentDatabaseItemStatus_stringToEnum(
      final String _value) {
    switch (_value) {
      case "PENDING": return CommentDatabaseItem.CommentDatabaseItemStatus.PENDING;
      case "IN_PROGRESS": return CommentDatabaseItem.CommentDatabaseItemStatus.IN_PROGRESS;
      case "SUCCESS": return CommentDatabaseItem.CommentDatabaseItemStatus.SUCCESS;
      case "FAILED": return CommentDatabaseItem.CommentDatabaseItemStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Same mapping for attachment rows. It is used only while filling attachment lists, and an
   * unknown value there aborts the fetch.
   */
  public final CommentAttachmentDatabaseItem.AttachmentStatus __AttachmentStatus_stringToEnum(
      final String _value) {
    switch (_value) {
      case "PENDING": return CommentAttachmentDatabaseItem.AttachmentStatus.PENDING;
      case "IN_PROGRESS": return CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS;
      case "SUCCESS": return CommentAttachmentDatabaseItem.AttachmentStatus.SUCCESS;
      case "FAILED": return CommentAttachmentDatabaseItem.AttachmentStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Fills the lists in the given map with attachment rows whose commentUuid equals a map key. It
   * returns nothing, and callers read the results through the same map.
   */
  public final void __fetchRelationshipasyncCommentAttachmentsAscomCytefenAndroidRepositoriesConversationsDbCommentAttachmentDatabaseItem(
      final ArrayMap<String, ArrayList<CommentAttachmentDatabaseItem>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means there is nothing to look up. For example, a sheet with no comments issues no
    // attachment query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More keys than SQLite allows as bind parameters would make the IN query fail. RelationUtil
    // splits the map into smaller maps and calls this method again for each.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipasyncCommentAttachmentsAscomCytefenAndroidRepositoriesConversationsDbCommentAttachmentDatabaseItem(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes each column's position. The hard-coded indexes 0 to 11
    // further down depend on this order.
    _stringBuilder.append("SELECT `attachmentUuid`,`commentUuid`,`id`,`uri`,`name`,`filename`,`mimeType`,`attachmentType`,`attachmentStatus`,`lastUpdatedAt`,`documentIdForUri`,`personaIdForUri` FROM `async_comment_attachments` WHERE `commentUuid` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one placeholder per key. For example, 3 keys produce "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key and no other parameters. For example, 3 keys give _argCount 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set iteration order starting at index 1. Order does not affect the IN
    // result.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // No transaction is opened here. The three callers already hold one, so these rows match the
    // comments they just read.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 rather than throwing. In that case the method returns early and
      // every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "commentUuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indexes follow the SELECT list above. Reordering or adding columns there requires
      // changing them here too.
      final int _cursorIndexOfAttachmentUuid = 0;
      final int _cursorIndexOfCommentUuid = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfUri = 3;
      final int _cursorIndexOfName = 4;
      final int _cursorIndexOfFilename = 5;
      final int _cursorIndexOfMimeType = 6;
      final int _cursorIndexOfAttachmentType = 7;
      final int _cursorIndexOfAttachmentStatus = 8;
      final int _cursorIndexOfLastUpdatedAt = 9;
      final int _cursorIndexOfDocumentIdForUri = 10;
      final int _cursorIndexOfPersonaIdForUri = 11;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Attachments whose commentUuid is not a key in this map are skipped rather than added.
        final ArrayList<CommentAttachmentDatabaseItem> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final CommentAttachmentDatabaseItem _item_1;
          final String _tmpAttachmentUuid;
          _tmpAttachmentUuid = _cursor.getString(_cursorIndexOfAttachmentUuid);
          final String _tmpCommentUuid;
          _tmpCommentUuid = _cursor.getString(_cursorIndexOfCommentUuid);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final String _tmpUri;
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpFilename;
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          final String _tmpAttachmentType;
          _tmpAttachmentType = _cursor.getString(_cursorIndexOfAttachmentType);
          final CommentAttachmentDatabaseItem.AttachmentStatus _tmpAttachmentStatus;
          // A NULL or unknown attachment status throws out of the fetch, which also fails the
          // caller's read.
          _tmpAttachmentStatus = __AttachmentStatus_stringToEnum(_cursor.getString(_cursorIndexOfAttachmentStatus));
          final long _tmpLastUpdatedAt;
          _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
          final String _tmpDocumentIdForUri;
          // documentIdForUri and personaIdForUri are the only nullable attachment columns. All
          // other fields are read without a null check.
          if (_cursor.isNull(_cursorIndexOfDocumentIdForUri)) {
            _tmpDocumentIdForUri = null;
          } else {
            _tmpDocumentIdForUri = _cursor.getString(_cursorIndexOfDocumentIdForUri);
          }
          final String _tmpPersonaIdForUri;
          if (_cursor.isNull(_cursorIndexOfPersonaIdForUri)) {
            _tmpPersonaIdForUri = null;
          } else {
            _tmpPersonaIdForUri = _cursor.getString(_cursorIndexOfPersonaIdForUri);
          }
          _item_1 = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
          // Adds to the list object the caller will later read. Duplicated comment uuids share one
          // list, so they all see this attachment.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return when commentUuid is
      // missing.
      _cursor.close();
    }
  }

  /**
   * Names the converter class the database must be given. The accessor at
   * __commentDataSerializationTypeConverter() looks it up by this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(CommentDataSerializationTypeConverter.class);
  }
}
