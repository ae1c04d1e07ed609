/*
 * Stores comment attachment rows in the async_comment_attachments SQLite table through Room and
 * reads them back, either alone or paired with the async_conversations row whose uuid equals the
 * attachment's commentUuid. Writes go through an insertion adapter, an update adapter or DELETE
 * statements built at call time, each inside a database transaction and run as suspend calls by
 * CoroutinesRoom. Reads map cursor columns by name into CommentAttachmentDatabaseItem and turn the
 * status text back into an enum with a private switch helper. Paired reads first gather the
 * distinct commentUuids, load every matching conversation row in one IN query, then hand each
 * attachment its comment. Two of them return Flows that rerun whenever either table is written.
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
import com.cytefen.android.repositories.conversations.db.relation.AttachmentWithComment;
import com.cytefen.android.repositories.db.typeconverter.CommentDataSerializationTypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements the AsyncCommentAttachmentDao contract against one RoomDatabase. Each suspend method
 * takes a Continuation and returns Object, as a Kotlin suspend function seen from Java does, and
 * hands its work to CoroutinesRoom as a Callable that runs off the caller's thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AsyncCommentAttachmentDao_Impl implements AsyncCommentAttachmentDao {
  // The database every statement, cursor and transaction in this class runs on; it also supplies
  // the comment JSON converter on first use.
  private final RoomDatabase __db;

  // Reusable INSERT statement for whole attachment rows, used only by insertAttachments; it binds
  // all twelve columns of one item per row.
  private final EntityInsertionAdapter<CommentAttachmentDatabaseItem> __insertionAdapterOfCommentAttachmentDatabaseItem;

  // Reusable UPDATE statement keyed by attachmentUuid that rewrites only id, attachmentStatus and
  // lastUpdatedAt; used by updateStatus.
  private final EntityDeletionOrUpdateAdapter<UpdateCommentAttachmentDatabaseItem> __updateAdapterOfUpdateCommentAttachmentDatabaseItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Filled lazily by getCommentDataSerializationTypeConverter and read only through it, so code
  // must call that getter rather than read this field, which may still be null.
  private CommentDataSerializationTypeConverter __commentDataSerializationTypeConverter;

  // Builds the statement adapters once, up front; their SQL is compiled by Room when first used,
  // so constructing this object does not touch the database.
  public AsyncCommentAttachmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommentAttachmentDatabaseItem = new EntityInsertionAdapter<CommentAttachmentDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a row that breaks a table constraint fails the statement with an
        // exception instead of replacing or skipping the existing row; the twelve placeholders
        // match the column list in order.
        return "INSERT OR ABORT INTO `async_comment_attachments` (`attachmentUuid`,`commentUuid`,`id`,`uri`,`name`,`filename`,`mimeType`,`attachmentType`,`attachmentStatus`,`lastUpdatedAt`,`documentIdForUri`,`personaIdForUri`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommentAttachmentDatabaseItem value) {
        // Positions 1 to 12 must follow the column order of the INSERT text above; swapping two
        // lines here would store values in the wrong columns without any error when both are
        // strings.
        stmt.bindString(1, value.getAttachmentUuid());
        stmt.bindString(2, value.getCommentUuid());
        stmt.bindLong(3, value.getId());
        stmt.bindString(4, value.getUri());
        stmt.bindString(5, value.getName());
        stmt.bindString(6, value.getFilename());
        stmt.bindString(7, value.getMimeType());
        stmt.bindString(8, value.getAttachmentType());
        // The status enum is stored as its name, so a PENDING item is written as the text PENDING;
        // the queries that filter on status rely on this exact spelling.
        final String _tmp = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_enumToString(value.getAttachmentStatus());
        stmt.bindString(9, _tmp);
        stmt.bindLong(10, value.getLastUpdatedAt());
        // documentIdForUri and personaIdForUri are the only fields checked for null and bound as
        // SQL NULL; the other string fields are passed straight to bindString, which on Android
        // rejects a null value with an exception, so those getters must return non-null values.
        if (value.getDocumentIdForUri() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDocumentIdForUri());
        }
        if (value.getPersonaIdForUri() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPersonaIdForUri());
        }
      }
    };
    this.__updateAdapterOfUpdateCommentAttachmentDatabaseItem = new EntityDeletionOrUpdateAdapter<UpdateCommentAttachmentDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // attachmentUuid appears both in SET and in WHERE with the same bound value, so the key
        // never changes; commentUuid, uri, names and type are left as they are in the row.
        return "UPDATE OR ABORT `async_comment_attachments` SET `attachmentUuid` = ?,`id` = ?,`attachmentStatus` = ?,`lastUpdatedAt` = ? WHERE `attachmentUuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UpdateCommentAttachmentDatabaseItem value) {
        // The item's attachmentUuid fills both position 1 and position 5, keeping the row's key
        // unchanged while the three other columns are overwritten.
        stmt.bindString(1, value.getAttachmentUuid());
        stmt.bindLong(2, value.getId());
        final String _tmp = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_enumToString(value.getAttachmentStatus());
        stmt.bindString(3, _tmp);
        stmt.bindLong(4, value.getLastUpdatedAt());
        stmt.bindString(5, value.getAttachmentUuid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM async_comment_attachments";
        return _query;
      }
    };
  }

  // Inserts the whole list as one unit: each item becomes one INSERT, all inside a single
  // transaction. An empty list commits nothing. The true flag asks CoroutinesRoom to run the
  // callable as a transactional write.
  @Override
  public Object insertAttachments(final List<CommentAttachmentDatabaseItem> attachments,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If any insert throws, for example on a duplicate key under OR ABORT,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back
        // every row of this batch, not just the failing one.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCommentAttachmentDatabaseItem.insert(attachments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites id, status and lastUpdatedAt of the row whose attachmentUuid matches the given
  // item. When no row matches, the UPDATE changes nothing and the call still completes without
  // error.
  @Override
  public Object updateStatus(final UpdateCommentAttachmentDatabaseItem updateCommentAttachmentDatabaseItem,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns how many rows were changed; the count is dropped here, so callers
          // cannot tell a missing row from a successful update.
          __updateAdapterOfUpdateCommentAttachmentDatabaseItem.handle(updateCommentAttachmentDatabaseItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Looks up one attachment by its numeric id and returns it, or null when no row has that id. The
  // read runs outside any explicit transaction, with a cancellation signal so a cancelled
  // coroutine can stop the query.
  @Override
  public Object getAttachmentById(final long id,
      final Continuation<? super CommentAttachmentDatabaseItem> $completion) {
    final String _sql = "SELECT * FROM async_comment_attachments WHERE id = ?";
    // The pooled statement is acquired and bound before the callable runs, and the callable
    // releases it when done; it must not be reused after that release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The signal is handed to CoroutinesRoom, which cancels it if the calling coroutine is
    // cancelled while the query is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CommentAttachmentDatabaseItem>() {
      @Override
      public CommentAttachmentDatabaseItem call() throws Exception {
        // The false flag tells DBUtil not to copy the cursor, which is fine here because the rows
        // are read in a single pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name with getColumnIndexOrThrow, so a missing column fails the
          // query at once rather than reading the wrong index.
          final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
          final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
          final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
          final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
          final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
          final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
          final CommentAttachmentDatabaseItem _result;
          // Only the first row is read; since id is the filter, more than one match would still
          // yield just the first row the cursor returns.
          if (_cursor.moveToFirst()) {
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
            // Text back to enum; a status string other than the four known names throws
            // IllegalArgumentException and fails the whole read.
            _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
            final long _tmpLastUpdatedAt;
            _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
            final String _tmpDocumentIdForUri;
            // The two nullable columns are tested with isNull before reading, so an SQL NULL
            // becomes a Java null instead of a converted value.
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
            _result = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
          } else {
            // No matching row gives null, which the Kotlin caller sees as a nullable result.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled statement happen in finally, so both run
          // even when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds the attachment with the given attachmentUuid and pairs it with its conversation row. The
  // attachment row and its comment are read by two separate queries; here they are not wrapped in
  // a transaction, unlike the list methods below. No matching attachment gives null.
  @Override
  public Object getAttachmentWithCommentByUuid(final String attachmentUuid,
      final Continuation<? super AttachmentWithComment> $completion) {
    final String _sql = "SELECT * FROM async_comment_attachments WHERE attachmentUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, attachmentUuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AttachmentWithComment>() {
      @Override
      public AttachmentWithComment call() throws Exception {
        // The true flag is passed because this cursor is walked twice, once to collect keys and
        // once to build the result.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
          final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
          final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
          final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
          final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
          final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
          // Keys are commentUuids and values start as null; ArrayMap keeps each key once, so
          // several rows with the same commentUuid ask for that comment only once.
          final ArrayMap<String, CommentDatabaseItem> _collectionComment = new ArrayMap<String, CommentDatabaseItem>();
          // First pass: collect every commentUuid in the result set before any conversation is
          // loaded, so all comments can be fetched in one query.
          while (_cursor.moveToNext()) {
            final String _key = _cursor.getString(_cursorIndexOfCommentUuid);
            _collectionComment.put(_key, null);
          }
          // Rewinds to before the first row; without it the cursor would sit after the last row
          // and the later reads would find nothing.
          _cursor.moveToPosition(-1);
          // Replaces each null value in the map with the matching conversation row; keys with no
          // matching row stay null.
          __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(_collectionComment);
          final AttachmentWithComment _result;
          // Only the first attachment row builds the result, even though the relation fetch above
          // saw every row.
          if (_cursor.moveToFirst()) {
            final CommentAttachmentDatabaseItem _tmpAttachment;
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
            _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
            final long _tmpLastUpdatedAt;
            _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
            final String _tmpDocumentIdForUri;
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
            _tmpAttachment = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
            final CommentDatabaseItem _tmpComment;
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfCommentUuid);
            // The comment is taken from the map by this row's commentUuid, so it is null when no
            // conversation row has that uuid.
            _tmpComment = _collectionComment.get(_tmpKey);
            _result = new AttachmentWithComment(_tmpAttachment,_tmpComment);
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

  // Counts attachments whose status is any of the given values, using one IN list with one
  // placeholder per array entry. The SQL is assembled per call because the number of placeholders
  // depends on the array length.
  @Override
  public Object getAttachmentCountByStatus(final CommentAttachmentDatabaseItem.AttachmentStatus[] statuses,
      final Continuation<? super Integer> $completion) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The newlines and spaces around the SELECT keep the statement text as written in the query
    // declaration; they do not change what SQLite runs.
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(id) FROM async_comment_attachments WHERE attachmentStatus in (");
    final int _inputSize = statuses.length;
    // appendPlaceholders adds one question mark per entry joined by commas; for the array PENDING,
    // FAILED the text ends in in (?,?) and two arguments are acquired. With an empty array no
    // marks are added and the list is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Entries are bound in array order from position 1 up; each goes through enumToString, so a
    // null entry fails the switch there with a NullPointerException before any query runs.
    for (CommentAttachmentDatabaseItem.AttachmentStatus _item : statuses) {
      final String _tmp;
      _tmp = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_enumToString(_item);
      _statement.bindString(_argIndex, _tmp);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT with no GROUP BY always returns exactly one row, so the first column of the
          // first row holds the count; the zero branch covers a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every attachment for one commentUuid, each paired with its conversation row, as one
  // list. An unknown commentUuid returns an empty list, not null.
  @Override
  public Object getAttachmentsByCommentUuid(final String commentUuid,
      final Continuation<? super List<AttachmentWithComment>> $completion) {
    final String _sql = "SELECT * FROM async_comment_attachments WHERE commentUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, commentUuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Unlike the single lookups, this read runs as a transaction so the attachment query and the
    // conversation query in the relation fetch see the same database state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<AttachmentWithComment>>() {
      @Override
      public List<AttachmentWithComment> call() throws Exception {
        // The transaction is ended in the outer finally and only marked successful once the list
        // is complete, so an exception while mapping rows ends it without marking it successful.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
            final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
            final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
            final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
            final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
            // Same two-pass pattern as the single lookup: distinct commentUuids first, one batched
            // conversation query, then a second pass over the rewound cursor.
            final ArrayMap<String, CommentDatabaseItem> _collectionComment = new ArrayMap<String, CommentDatabaseItem>();
            while (_cursor.moveToNext()) {
              final String _key = _cursor.getString(_cursorIndexOfCommentUuid);
              _collectionComment.put(_key, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(_collectionComment);
            // The list is sized to the cursor's row count, since each row becomes exactly one
            // AttachmentWithComment.
            final List<AttachmentWithComment> _result = new ArrayList<AttachmentWithComment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AttachmentWithComment _item;
              final CommentAttachmentDatabaseItem _tmpAttachment;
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
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
              _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
              final long _tmpLastUpdatedAt;
              _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
              final String _tmpDocumentIdForUri;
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
              _tmpAttachment = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
              final CommentDatabaseItem _tmpComment;
              final String _tmpKey_1;
              // Read again from the cursor for the lookup; a row whose conversation is missing
              // still appears in the list, with a null comment.
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCommentUuid);
              _tmpComment = _collectionComment.get(_tmpKey_1);
              _item = new AttachmentWithComment(_tmpAttachment,_tmpComment);
              _result.add(_item);
            }
            // Marked successful only after every row is mapped, so a bad status string or a NULL
            // comment JSON in the relation fetch aborts the read with an exception.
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

  // Same rows and pairing as getAttachmentsByCommentUuid, but returned as a Flow that emits a new
  // list each time the query reruns. The statement is bound once here and reused by every rerun of
  // the callable.
  @Override
  public Flow<List<AttachmentWithComment>> getAttachmentsFlowByCommentUuid(final String commentUuid) {
    final String _sql = "SELECT * FROM async_comment_attachments WHERE commentUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, commentUuid);
    // Writes to either listed table invalidate the query and make the Flow run the callable again,
    // so changes to a conversation row also produce a new emission.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"async_conversations",
        "async_comment_attachments"}, new Callable<List<AttachmentWithComment>>() {
      @Override
      public List<AttachmentWithComment> call() throws Exception {
        // Each rerun uses its own transaction, so every emitted list is built from one consistent
        // view of both tables.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
            final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
            final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
            final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
            final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
            final ArrayMap<String, CommentDatabaseItem> _collectionComment = new ArrayMap<String, CommentDatabaseItem>();
            while (_cursor.moveToNext()) {
              final String _key = _cursor.getString(_cursorIndexOfCommentUuid);
              _collectionComment.put(_key, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(_collectionComment);
            final List<AttachmentWithComment> _result = new ArrayList<AttachmentWithComment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AttachmentWithComment _item;
              final CommentAttachmentDatabaseItem _tmpAttachment;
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
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
              _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
              final long _tmpLastUpdatedAt;
              _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
              final String _tmpDocumentIdForUri;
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
              _tmpAttachment = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
              final CommentDatabaseItem _tmpComment;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCommentUuid);
              _tmpComment = _collectionComment.get(_tmpKey_1);
              _item = new AttachmentWithComment(_tmpAttachment,_tmpComment);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The shared statement is released only when the callable object is finalized, because every
      // emission reuses it; releasing it after one run, as the other methods do, would leave later
      // reruns with a returned statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a Flow of attachments for one numeric commentId, found by joining to
  // async_conversations on uuid. Each attachment is paired with its conversation row through the
  // same relation fetch used elsewhere.
  @Override
  public Flow<List<AttachmentWithComment>> getAttachmentsFlowByCommentId(final long commentId) {
    // The joined conversation columns come back in the cursor, but only the attachment columns are
    // read by name below; the comment itself is loaded separately by the relation fetch keyed on
    // commentUuid.
    final String _sql = "SELECT async_comment_attachments.*, async_conversations.*  FROM async_comment_attachments INNER JOIN async_conversations ON async_comment_attachments.commentUuid  = async_conversations.uuid WHERE async_conversations.commentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, commentId);
    return CoroutinesRoom.createFlow(__db, true, new String[]{"async_conversations",
        "async_comment_attachments"}, new Callable<List<AttachmentWithComment>>() {
      @Override
      public List<AttachmentWithComment> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
            final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
            final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
            final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
            final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
            final ArrayMap<String, CommentDatabaseItem> _collectionComment = new ArrayMap<String, CommentDatabaseItem>();
            while (_cursor.moveToNext()) {
              final String _key = _cursor.getString(_cursorIndexOfCommentUuid);
              _collectionComment.put(_key, null);
            }
            _cursor.moveToPosition(-1);
            // The join already limits rows to conversations with this commentId, so every
            // commentUuid collected here refers to a conversation that existed when the query ran.
            __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(_collectionComment);
            final List<AttachmentWithComment> _result = new ArrayList<AttachmentWithComment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AttachmentWithComment _item;
              final CommentAttachmentDatabaseItem _tmpAttachment;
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
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
              _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
              final long _tmpLastUpdatedAt;
              _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
              final String _tmpDocumentIdForUri;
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
              _tmpAttachment = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
              final CommentDatabaseItem _tmpComment;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCommentUuid);
              _tmpComment = _collectionComment.get(_tmpKey_1);
              _item = new AttachmentWithComment(_tmpAttachment,_tmpComment);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns attachments that are finished or stale failures, each paired with its comment. A row
  // qualifies if its status is SUCCESS at any age, or FAILED with lastUpdatedAt strictly below
  // outdateTime; PENDING and IN_PROGRESS rows are never returned.
  @Override
  public Object getObsoleteAttachments(final long outdateTime,
      final Continuation<? super List<AttachmentWithComment>> $completion) {
    // With outdateTime 1000, a FAILED row updated at 900 is returned, a FAILED row updated at 1000
    // is not because the test is strict, and a SUCCESS row updated at 2000 is returned. The
    // literals must match the names enumToString writes.
    final String _sql = "\n        SELECT * FROM async_comment_attachments\n        WHERE attachmentStatus = \"SUCCESS\"\n        OR (lastUpdatedAt < ? AND attachmentStatus = \"FAILED\")\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, outdateTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs as a transaction like the other list reads, so the attachment rows and their
    // conversation rows are read from the same state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<AttachmentWithComment>>() {
      @Override
      public List<AttachmentWithComment> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfAttachmentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentUuid");
            final int _cursorIndexOfCommentUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "commentUuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfAttachmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentType");
            final int _cursorIndexOfAttachmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentStatus");
            final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedAt");
            final int _cursorIndexOfDocumentIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "documentIdForUri");
            final int _cursorIndexOfPersonaIdForUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personaIdForUri");
            final ArrayMap<String, CommentDatabaseItem> _collectionComment = new ArrayMap<String, CommentDatabaseItem>();
            while (_cursor.moveToNext()) {
              final String _key = _cursor.getString(_cursorIndexOfCommentUuid);
              _collectionComment.put(_key, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(_collectionComment);
            final List<AttachmentWithComment> _result = new ArrayList<AttachmentWithComment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AttachmentWithComment _item;
              final CommentAttachmentDatabaseItem _tmpAttachment;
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
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAttachmentStatus);
              _tmpAttachmentStatus = __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(_tmp);
              final long _tmpLastUpdatedAt;
              _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
              final String _tmpDocumentIdForUri;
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
              _tmpAttachment = new CommentAttachmentDatabaseItem(_tmpAttachmentUuid,_tmpCommentUuid,_tmpId,_tmpUri,_tmpName,_tmpFilename,_tmpMimeType,_tmpAttachmentType,_tmpAttachmentStatus,_tmpLastUpdatedAt,_tmpDocumentIdForUri,_tmpPersonaIdForUri);
              final CommentDatabaseItem _tmpComment;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCommentUuid);
              _tmpComment = _collectionComment.get(_tmpKey_1);
              _item = new AttachmentWithComment(_tmpAttachment,_tmpComment);
              _result.add(_item);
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

  // Deletes every row whose attachmentUuid is in the given array and returns the number of rows
  // removed. Uuids with no row are ignored, so the count can be lower than the array length.
  @Override
  public Object deleteAttachments(final String[] attachmentUuids,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM async_comment_attachments WHERE attachmentUuid in (");
        final int _inputSize = attachmentUuids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled per call because its placeholder count follows the array; for
        // two uuids the text ends in in (?,?) and both are bound from position 1.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : attachmentUuids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // Binding happens before the transaction begins; only executing the DELETE is inside it.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of rows SQLite reports as changed by this
          // statement; boxing it to Integer is what the suspend signature returns.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same as the uuid overload, but matches the numeric id column; with ids 5 and 9 it runs DELETE
  // ... WHERE id in (?,?) and returns 0, 1 or 2 depending on which rows existed.
  @Override
  public Object deleteAttachments(final long[] attachmentIds,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM async_comment_attachments WHERE id in (");
        final int _inputSize = attachmentIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (long _item : attachmentIds) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Lists the type converter classes this class needs from the database, so the database can
  // supply an instance of CommentDataSerializationTypeConverter when asked.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(CommentDataSerializationTypeConverter.class);
  }

  // Maps each of the four status constants to its own name as stored text; the insert, update and
  // count paths all rely on this mapping.
  private String __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_enumToString(
      final CommentAttachmentDatabaseItem.AttachmentStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case IN_PROGRESS: return "IN_PROGRESS";
      case SUCCESS: return "SUCCESS";
      case FAILED: return "FAILED";
      // Any constant not covered by the four cases throws, and a null status makes the switch
      // itself throw a NullPointerException before any case is tried.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of enumToString: exact, case-sensitive names map back to constants, so pending in
  // lower case would not match.
  private CommentAttachmentDatabaseItem.AttachmentStatus __AsyncCommentAttachmentDatabaseItem_AttachmentStatus_stringToEnum(
      final String _value) {
    switch (_value) {
      case "PENDING": return CommentAttachmentDatabaseItem.AttachmentStatus.PENDING;
      case "IN_PROGRESS": return CommentAttachmentDatabaseItem.AttachmentStatus.IN_PROGRESS;
      case "SUCCESS": return CommentAttachmentDatabaseItem.AttachmentStatus.SUCCESS;
      case "FAILED": return CommentAttachmentDatabaseItem.AttachmentStatus.FAILED;
      // Unknown text throws IllegalArgumentException, which fails the whole query; a null string
      // makes the switch throw NullPointerException first.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // synchronized so threads running queries in parallel get the same converter instance and the
  // field is set at most once.
  private synchronized CommentDataSerializationTypeConverter getCommentDataSerializationTypeConverter(
      ) {
    // The converter is looked up from the database only on first need; later calls return the
    // stored instance.
    if(__commentDataSerializationTypeConverter == null) {
      __commentDataSerializationTypeConverter = __db.getTypeConverter(CommentDataSerializationTypeConverter.class);
    }
    return __commentDataSerializationTypeConverter;
  }

  // Converts the status text of a conversation row to its enum with the same four names as
  // attachments; any other text throws and fails the read that triggered the relation fetch.
  private CommentDatabaseItem.CommentDatabaseItemStatus __CommentDatabaseItem_CommentDatabaseItemStatus_stringToEnum(
      final String _value) {
    switch (_value) {
      case "PENDING": return CommentDatabaseItem.CommentDatabaseItemStatus.PENDING;
      case "IN_PROGRESS": return CommentDatabaseItem.CommentDatabaseItemStatus.IN_PROGRESS;
      case "SUCCESS": return CommentDatabaseItem.CommentDatabaseItemStatus.SUCCESS;
      case "FAILED": return CommentDatabaseItem.CommentDatabaseItemStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Fills the given map in place: each key is a conversation uuid, and its value becomes the
  // matching CommentDatabaseItem loaded from async_conversations. Keys with no matching row keep
  // their null value. Runs on the caller's thread and inside the caller's transaction, if any.
  private void __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(
      final ArrayMap<String, CommentDatabaseItem> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means no attachments were read, so no query is needed and the map stays empty.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More than 999 keys would need more than 999 bound arguments in one IN list, so RelationUtil
    // splits the map into smaller maps and calls this method on each; the results end up back in
    // the original map.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipasyncConversationsAscomCytefenAndroidRepositoriesConversationsDbCommentDatabaseItem(map);
        return Unit.INSTANCE;
      });
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The seven columns are named in a fixed order so the fixed indexes below can be used without
    // looking each one up.
    _stringBuilder.append("SELECT `uuid`,`sheetId`,`rowId`,`parentThreadId`,`commentId`,`comment`,`status` FROM `async_conversations` WHERE `uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is looked up by name; if it is absent the method returns and every value
      // stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indexes must match the order of the SELECT list above; adding or reordering a column
      // there means updating these numbers.
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfSheetId = 1;
      final int _cursorIndexOfRowId = 2;
      final int _cursorIndexOfParentThreadId = 3;
      final int _cursorIndexOfCommentId = 4;
      final int _cursorIndexOfComment = 5;
      final int _cursorIndexOfStatus = 6;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only keys that were asked for are filled; this check skips any row whose uuid is not in
        // the map.
        if (_map.containsKey(_tmpKey)) {
          final CommentDatabaseItem _item_1;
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
          // The comment column holds JSON text that the converter turns into CommentData; a NULL
          // column is kept as null and then rejected below.
          if (_cursor.isNull(_cursorIndexOfComment)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfComment);
          }
          if (_tmp == null) {
            _tmpComment = null;
          } else {
            _tmpComment = getCommentDataSerializationTypeConverter().fromJson(_tmp);
          }
          // A conversation row with no comment, or JSON the converter turns into null, fails the
          // whole read with IllegalStateException rather than yielding a partial item.
          if (_tmpComment == null) {
            throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.CommentData', but it was NULL.");
          }
          final CommentDatabaseItem.CommentDatabaseItemStatus _tmpStatus;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfStatus);
          _tmpStatus = __CommentDatabaseItem_CommentDatabaseItemStatus_stringToEnum(_tmp_1);
          _item_1 = new CommentDatabaseItem(_tmpUuid,_tmpSheetId,_tmpRowId,_tmpParentThreadId,_tmpCommentId,_tmpComment,_tmpStatus);
          // Replaces the null placeholder for this uuid; if two rows had the same uuid, the later
          // row would overwrite the earlier one.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
