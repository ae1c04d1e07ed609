/*
 * Stores and reads form submissions with their attachments, form drafts with their attachments,
 * and saved offline form copies in a Room database. Writes go through insert, update and upsert
 * adapters built once in the constructor, or through statements compiled per call, and each write
 * runs in its own transaction through CoroutinesRoom.execute. One-shot reads finish through a
 * continuation, while Flow reads run again whenever their listed tables change. Reads that pair
 * parents with children load the parent rows into an insertion-ordered map keyed by uuid, then
 * fetch all children in one IN query. Draft data is written and read as JSON through a type
 * converter that is fetched lazily from the database and shared by the adapters and the draft row
 * reader.
 */
package com.cytefen.android.repositories.forms;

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
import com.cytefen.android.apiclientprovider.dto.FormDraftValue;
import com.cytefen.android.repositories.db.typeconverter.FormDraftValueMapTypeConverter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class FormDao_Impl implements FormDao {
  /**
   * The database that every adapter, compiled statement and transaction in this class is bound to.
   */
  public final RoomDatabase __db;

  /**
   * Its INSERT OR REPLACE replaces a stored submission that clashes on a unique key instead of
   * failing, so inserting the same submission twice leaves one row.
   */
  public final EntityInsertionAdapter<FormSubmissionDatabaseItem> __insertionAdapterOfFormSubmissionDatabaseItem;

  public final EntityInsertionAdapter<FormSubmissionAttachmentDatabaseItem> __insertionAdapterOfFormSubmissionAttachmentDatabaseItem;

  /**
   * A plain INSERT that fails on a key clash. It is used only as the first half of the draft
   * upsert adapter built below.
   */
  public final EntityInsertionAdapter<FormDraftDatabaseItem> __insertionAdapterOfFormDraftDatabaseItem_NONE;

  /**
   * Updates one draft row, matched by its uuid. It is the fallback half of the draft upsert.
   */
  public final EntityDeletionOrUpdateAdapter<FormDraftDatabaseItem> __updateAdapterOfFormDraftDatabaseItem;

  /**
   * For each entity, tries the insert first. When that fails on a unique constraint, it runs the
   * update for the same entity instead.
   */
  public final EntityUpsertionAdapter<FormDraftDatabaseItem> __upsertionAdapterOfFormDraftDatabaseItem;

  public final EntityInsertionAdapter<FormDraftAttachmentDatabaseItem> __insertionAdapterOfFormDraftAttachmentDatabaseItem_NONE;

  /**
   * Updates a draft attachment row, matched by attachmentIndex. It is the fallback half of the
   * attachment upsert.
   */
  public final EntityDeletionOrUpdateAdapter<FormDraftAttachmentDatabaseItem> __updateAdapterOfFormDraftAttachmentDatabaseItem;

  public final EntityUpsertionAdapter<FormDraftAttachmentDatabaseItem> __upsertionAdapterOfFormDraftAttachmentDatabaseItem;

  public final EntityInsertionAdapter<OfflineFormDatabaseItem> __insertionAdapterOfOfflineFormDatabaseItem;

  /**
   * Null until __formDraftValueMapTypeConverter() first fetches it from the database. Read it only
   * through that method so it is never used before it is set.
   */
  public FormDraftValueMapTypeConverter __formDraftValueMapTypeConverter;

  public FormDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormSubmissionDatabaseItem = new EntityInsertionAdapter<FormSubmissionDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `form_submission` (`publishKey`,`recoveryInfo`,`data`,`uuid`,`submittedAt`,`wasMarkedOffline`,`failedToSubmit`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormSubmissionDatabaseItem entity) {
        statement.bindString(1, entity.getPublishKey());
        statement.bindString(2, entity.getRecoveryInfo());
        statement.bindString(3, entity.getData());
        statement.bindString(4, entity.getUuid());
        statement.bindLong(5, entity.getSubmittedAt());
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The row reader
        // turns them back with a non-zero test.
        statement.bindLong(6, entity.getWasMarkedOffline() ? 1 : 0);
        statement.bindLong(7, entity.getFailedToSubmit() ? 1 : 0);
      }
    };
    this.__insertionAdapterOfFormSubmissionAttachmentDatabaseItem = new EntityInsertionAdapter<FormSubmissionAttachmentDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound 0 into NULL, so an attachment whose index is still 0 is written
        // with NULL in attachmentIndex. An index such as 7 is written as 7.
        return "INSERT OR REPLACE INTO `form_attachments` (`attachmentIndex`,`submissionUuid`,`uri`,`filename`,`mimeType`,`filesize`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormSubmissionAttachmentDatabaseItem entity) {
        statement.bindLong(1, entity.getAttachmentIndex());
        statement.bindString(2, entity.getSubmissionUuid());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFilename());
        // mimeType and filesize are optional, so a null value is bound as SQL NULL rather than
        // passed to bindString or bindLong.
        if (entity.getMimeType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMimeType());
        }
        if (entity.getFilesize() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getFilesize());
        }
      }
    };
    this.__insertionAdapterOfFormDraftDatabaseItem_NONE = new EntityInsertionAdapter<FormDraftDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `form_drafts` (`uuid`,`publishKey`,`createdAt`,`updatedAt`,`data`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormDraftDatabaseItem entity) {
        statement.bindString(1, entity.getUuid());
        statement.bindString(2, entity.getPublishKey());
        statement.bindLong(3, entity.getCreatedAt());
        statement.bindLong(4, entity.getUpdatedAt());
        // A null draft map is stored as NULL; otherwise the whole map becomes one JSON string. The
        // accessor is called instead of the field so the converter is loaded before its first use.
        final String _tmp5 = entity.getData() == null ? null : __formDraftValueMapTypeConverter().toJson(entity.getData());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
      }
    };
    this.__updateAdapterOfFormDraftDatabaseItem = new EntityDeletionOrUpdateAdapter<FormDraftDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT stops and reverts this statement if the new values break a constraint.
        // The upsert adapter reaches this update only after the insert has clashed.
        return "UPDATE OR ABORT `form_drafts` SET `uuid` = ?,`publishKey` = ?,`createdAt` = ?,`updatedAt` = ?,`data` = ? WHERE `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormDraftDatabaseItem entity) {
        statement.bindString(1, entity.getUuid());
        statement.bindString(2, entity.getPublishKey());
        statement.bindLong(3, entity.getCreatedAt());
        statement.bindLong(4, entity.getUpdatedAt());
        final String _tmp5 = entity.getData() == null ? null : __formDraftValueMapTypeConverter().toJson(entity.getData());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
        // The sixth placeholder belongs to the WHERE clause, so the row is found by the entity's
        // own uuid and the uuid column is rewritten with that same value.
        statement.bindString(6, entity.getUuid());
      }
    };
    // Built after both of its halves, because it takes the insert and update adapters as
    // arguments.
    this.__upsertionAdapterOfFormDraftDatabaseItem = new EntityUpsertionAdapter<FormDraftDatabaseItem>(__insertionAdapterOfFormDraftDatabaseItem_NONE, __updateAdapterOfFormDraftDatabaseItem);
    this.__insertionAdapterOfFormDraftAttachmentDatabaseItem_NONE = new EntityInsertionAdapter<FormDraftAttachmentDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Uses the same nullif rule as submission attachments: an index of 0 is written as NULL
        // and any other index as itself.
        return "INSERT INTO `form_draft_attachments` (`attachmentIndex`,`draftUuid`,`uri`,`filename`,`mimeType`,`fileSize`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormDraftAttachmentDatabaseItem entity) {
        statement.bindLong(1, entity.getAttachmentIndex());
        statement.bindString(2, entity.getDraftUuid());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFilename());
        if (entity.getMimeType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMimeType());
        }
        if (entity.getFileSize() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getFileSize());
        }
      }
    };
    this.__updateAdapterOfFormDraftAttachmentDatabaseItem = new EntityDeletionOrUpdateAdapter<FormDraftAttachmentDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched on attachmentIndex alone; draftUuid is one of the columns rewritten,
        // not part of the match.
        return "UPDATE OR ABORT `form_draft_attachments` SET `attachmentIndex` = ?,`draftUuid` = ?,`uri` = ?,`filename` = ?,`mimeType` = ?,`fileSize` = ? WHERE `attachmentIndex` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FormDraftAttachmentDatabaseItem entity) {
        statement.bindLong(1, entity.getAttachmentIndex());
        statement.bindString(2, entity.getDraftUuid());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFilename());
        if (entity.getMimeType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMimeType());
        }
        if (entity.getFileSize() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getFileSize());
        }
        // The seventh placeholder is the WHERE key and is bound to the same index as the first.
        statement.bindLong(7, entity.getAttachmentIndex());
      }
    };
    // Upsert for draft attachments: an attachment whose insert clashes is updated by its
    // attachmentIndex instead.
    this.__upsertionAdapterOfFormDraftAttachmentDatabaseItem = new EntityUpsertionAdapter<FormDraftAttachmentDatabaseItem>(__insertionAdapterOfFormDraftAttachmentDatabaseItem_NONE, __updateAdapterOfFormDraftAttachmentDatabaseItem);
    this.__insertionAdapterOfOfflineFormDatabaseItem = new EntityInsertionAdapter<OfflineFormDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes saving a form that clashes on a unique key overwrite the stored
        // copy, which is how insertOrUpdateOfflineForm updates existing forms.
        return "INSERT OR REPLACE INTO `offline_forms` (`publishKey`,`queryString`,`formName`,`data`,`lastModified`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineFormDatabaseItem entity) {
        statement.bindString(1, entity.getPublishKey());
        if (entity.getQueryString() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getQueryString());
        }
        statement.bindString(3, entity.getFormName());
        statement.bindString(4, entity.getData());
        statement.bindLong(5, entity.getLastModified());
      }
    };
  }

  @Override
  public Object insertSubmission(final FormSubmissionDatabaseItem submission, final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable in its transaction context. The begin, set and
    // end calls inside make the write commit only if the insert finishes without throwing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfFormSubmissionDatabaseItem.insert(submission);
          // setTransactionSuccessful is reached only when insert returns normally. If insert
          // throws, endTransaction in the finally block rolls the write back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAttachments(final List<FormSubmissionAttachmentDatabaseItem> attachments, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written under one transaction, so if any item fails, none of the
          // items in the list stay written.
          __insertionAdapterOfFormSubmissionAttachmentDatabaseItem.insert(attachments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSubmission(final String uuid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM form_submission WHERE uuid = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // A null uuid is bound as NULL. In SQL, uuid = NULL matches no row, so nothing is deleted.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        _argIndex++;
        __db.beginTransaction();
        try {
          // Deleting a uuid that has no row changes nothing and is not an error.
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
  public Object getSubmissionWithAttachments(final String uuid, final Continuation<? super FormSubmissionWithAttachments> $completion) {
    // The query is acquired and bound on the calling thread before execution starts. It is
    // released in the callable's finally block, after the cursor is closed.
    final String _sql = "SELECT * FROM form_submission WHERE uuid= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex++;
    // The cancellation signal lets a cancelled coroutine abort the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<FormSubmissionWithAttachments>() {
      @Override
      @Nullable
      public FormSubmissionWithAttachments call() throws Exception {
        // The parent and child queries share one transaction, so a write cannot land between them
        // and pair a submission with attachments from a different state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          // LinkedHashMap keeps parents in cursor order. If a uuid appeared twice, only the last
          // row read under that key would remain.
          final java.util.LinkedHashMap<String, FormSubmissionDatabaseItem> _parents = new java.util.LinkedHashMap<String, FormSubmissionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final FormSubmissionDatabaseItem _parent = __entityFormSubmissionDatabaseItem(_cursor);
            // String.valueOf turns a null uuid into the text "null", so the map key is never null.
            _parents.put(String.valueOf(_parent.getUuid()), _parent);
          }
          // One IN query loads the attachments for every parent uuid at once, already grouped by
          // submissionUuid.
          final java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>> _children = __fetchRelationshipFormSubmissionAttachmentDatabaseItem(_parents.keySet());
          final List<FormSubmissionWithAttachments> _list = new ArrayList<FormSubmissionWithAttachments>(_parents.size());
          for (java.util.Map.Entry<String, FormSubmissionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<FormSubmissionAttachmentDatabaseItem> _c = _children.get(_e.getKey());
            // A submission with no attachments gets a fresh empty list, never null.
            _list.add(new FormSubmissionWithAttachments(_e.getValue(), _c == null ? new ArrayList<FormSubmissionAttachmentDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          // Only the first match is returned; when no row matches, the result is null.
          return _list.isEmpty() ? null : _list.get(0);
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
  @NonNull
  public Flow<List<FormSubmissionWithAttachments>> getSubmissionsWithAttachmentsFlow() {
    final String _sql = "SELECT * FROM form_submission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // The flow runs this callable again whenever form_attachments or form_submission changes and
    // emits the new list each time. That list is empty when no submissions exist.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"form_attachments", "form_submission"}, new Callable<List<FormSubmissionWithAttachments>>() {
      @Override
      @Nullable
      public List<FormSubmissionWithAttachments> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, FormSubmissionDatabaseItem> _parents = new java.util.LinkedHashMap<String, FormSubmissionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final FormSubmissionDatabaseItem _parent = __entityFormSubmissionDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getUuid()), _parent);
          }
          final java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>> _children = __fetchRelationshipFormSubmissionAttachmentDatabaseItem(_parents.keySet());
          final List<FormSubmissionWithAttachments> _list = new ArrayList<FormSubmissionWithAttachments>(_parents.size());
          for (java.util.Map.Entry<String, FormSubmissionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<FormSubmissionAttachmentDatabaseItem> _c = _children.get(_e.getKey());
            _list.add(new FormSubmissionWithAttachments(_e.getValue(), _c == null ? new ArrayList<FormSubmissionAttachmentDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          return _list;
          } finally {
            // Only the cursor is closed here. The statement is reused on every re-run and released
            // in finalize.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the acquired query once the callable is garbage collected, because the flow may
        // execute it many times before then.
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Flow<List<FormSubmissionWithAttachments>> getFailedSubmissionsFlow() {
    // Submissions are stored with failedToSubmit as 1 or 0, so this selects the ones marked
    // failed, for example by markSubmissionAsFailed.
    final String _sql = "Select * FROM form_submission WHERE failedToSubmit = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, true, new String[] {"form_attachments", "form_submission"}, new Callable<List<FormSubmissionWithAttachments>>() {
      @Override
      @Nullable
      public List<FormSubmissionWithAttachments> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, FormSubmissionDatabaseItem> _parents = new java.util.LinkedHashMap<String, FormSubmissionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final FormSubmissionDatabaseItem _parent = __entityFormSubmissionDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getUuid()), _parent);
          }
          final java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>> _children = __fetchRelationshipFormSubmissionAttachmentDatabaseItem(_parents.keySet());
          final List<FormSubmissionWithAttachments> _list = new ArrayList<FormSubmissionWithAttachments>(_parents.size());
          for (java.util.Map.Entry<String, FormSubmissionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<FormSubmissionAttachmentDatabaseItem> _c = _children.get(_e.getKey());
            _list.add(new FormSubmissionWithAttachments(_e.getValue(), _c == null ? new ArrayList<FormSubmissionAttachmentDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          return _list;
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

  @Override
  @NonNull
  public Flow<List<FormSubmissionDatabaseItem>> getPendingSubmissionFlow() {
    // Selects rows whose failedToSubmit is 0. Attachments are not loaded here, so the flow
    // observes only form_submission.
    final String _sql = "Select * FROM form_submission WHERE failedToSubmit = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, true, new String[] {"form_submission"}, new Callable<List<FormSubmissionDatabaseItem>>() {
      @Override
      @Nullable
      public List<FormSubmissionDatabaseItem> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          // getCount sizes the list to the number of result rows before they are read.
          final List<FormSubmissionDatabaseItem> _result = new ArrayList<FormSubmissionDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityFormSubmissionDatabaseItem(_cursor));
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

  @Override
  public Object getSubmissionCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM form_submission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this single read without Room's transaction context.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        // The result is null when there is no first row or its value is NULL; otherwise it is the
        // count as an int.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getInt(0);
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
  public Object deleteAllFormSubmissions(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes every row of form_submission in one statement and one transaction.
        final String _sql = "DELETE FROM form_submission";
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
  public Object markSubmissionAsFailed(final String uuid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Sets the flag for one uuid, which moves that row out of getPendingSubmissionFlow's
        // results and into getFailedSubmissionsFlow's.
        final String _sql = "UPDATE form_submission SET failedToSubmit = true WHERE uuid = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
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
  public Object deleteOfflineForm(final String publishKey, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // A null publishKey is bound as NULL and matches no row, so nothing is deleted.
        final String _sql = "DELETE FROM offline_forms WHERE publishKey = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (publishKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, publishKey);
        }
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
  public Object insertOrUpdateFormDraft(final FormDraftDatabaseItem[] drafts, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each draft in the array is inserted, or updated by its uuid when the insert clashes.
          // The whole array is handled in one transaction.
          __upsertionAdapterOfFormDraftDatabaseItem.upsert(drafts);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOrUpdateFormDraftAttachments(final List<FormDraftAttachmentDatabaseItem> attachments, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each attachment is inserted, or updated by attachmentIndex on a clash. The whole list
          // succeeds or fails together.
          __upsertionAdapterOfFormDraftAttachmentDatabaseItem.upsert(attachments);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFormDraftAttachments(final String draftUuid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes every attachment row that belongs to one draft. The draft row itself stays.
        final String _sql = "DELETE FROM form_draft_attachments WHERE draftUuid = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindString(_argIndex, draftUuid);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllFormDraftWithAttachmentsByPublishKeys(final String[] publishKeys, final Continuation<? super List<FormDraftWithAttachments>> $completion) {
    // The IN clause is built with one placeholder per key. With three keys it reads "IN (?,?,?)",
    // and the keys are bound in array order at positions 1 to 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM form_drafts WHERE publishKey IN (");
    final int _inputSizePublishKeys = publishKeys.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizePublishKeys);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count passed to acquire must equal the number of placeholders appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizePublishKeys);
    int _argIndex = 1;
    for (String _item : publishKeys) {
      // A null key is bound as NULL and matches no draft.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<FormDraftWithAttachments>>() {
      @Override
      @Nullable
      public List<FormDraftWithAttachments> call() throws Exception {
        // Drafts and their attachments are read in one transaction, so each draft is paired with
        // attachments from the same state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, FormDraftDatabaseItem> _parents = new java.util.LinkedHashMap<String, FormDraftDatabaseItem>();
          while (_cursor.moveToNext()) {
            final FormDraftDatabaseItem _parent = __entityFormDraftDatabaseItem(_cursor);
            // Drafts are keyed by uuid in cursor order. Two drafts with the same publishKey but
            // different uuids stay as separate entries.
            _parents.put(String.valueOf(_parent.getUuid()), _parent);
          }
          final java.util.HashMap<String, ArrayList<FormDraftAttachmentDatabaseItem>> _children = __fetchRelationshipFormDraftAttachmentDatabaseItem(_parents.keySet());
          final List<FormDraftWithAttachments> _list = new ArrayList<FormDraftWithAttachments>(_parents.size());
          for (java.util.Map.Entry<String, FormDraftDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<FormDraftAttachmentDatabaseItem> _c = _children.get(_e.getKey());
            // A draft without attachments gets an empty list.
            _list.add(new FormDraftWithAttachments(_e.getValue(), _c == null ? new ArrayList<FormDraftAttachmentDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          return _list;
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
  public Object getAllFormDraftPublishKeys(final Continuation<? super List<String>> $completion) {
    // Returns one entry per draft row, so a publishKey shared by several drafts appears once for
    // each. A NULL column value is returned as null.
    final String _sql = "SELECT publishKey FROM form_drafts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @Nullable
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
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
  public Object getFormDraftCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM form_drafts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        // The result is null only when there is no first row or its value is NULL.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getInt(0);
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
  public Object deleteFormDraftByPublishKey(final String publishKey, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Deletes every draft with this publishKey, not just one. A null key matches nothing.
        final String _sql = "DELETE FROM form_drafts WHERE publishKey = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (publishKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, publishKey);
        }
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
  public Object deleteAllFormDrafts(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes every draft row in one statement.
        final String _sql = "DELETE FROM form_drafts";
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
  @NonNull
  public Flow<List<FormDraftWithAttachments>> getAllFormDraftsWithAttachmentsFlow() {
    final String _sql = "SELECT * FROM form_drafts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // Emits a new list of drafts with attachments whenever either drafts table changes.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"form_draft_attachments", "form_drafts"}, new Callable<List<FormDraftWithAttachments>>() {
      @Override
      @Nullable
      public List<FormDraftWithAttachments> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, FormDraftDatabaseItem> _parents = new java.util.LinkedHashMap<String, FormDraftDatabaseItem>();
          while (_cursor.moveToNext()) {
            final FormDraftDatabaseItem _parent = __entityFormDraftDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getUuid()), _parent);
          }
          final java.util.HashMap<String, ArrayList<FormDraftAttachmentDatabaseItem>> _children = __fetchRelationshipFormDraftAttachmentDatabaseItem(_parents.keySet());
          final List<FormDraftWithAttachments> _list = new ArrayList<FormDraftWithAttachments>(_parents.size());
          for (java.util.Map.Entry<String, FormDraftDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<FormDraftAttachmentDatabaseItem> _c = _children.get(_e.getKey());
            _list.add(new FormDraftWithAttachments(_e.getValue(), _c == null ? new ArrayList<FormDraftAttachmentDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          return _list;
          } finally {
            // The statement stays acquired across re-runs and is released in finalize.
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

  @Override
  public Object insertOrUpdateOfflineForm(final OfflineFormDatabaseItem form, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An existing form that clashes on a unique key is replaced through the adapter's INSERT
          // OR REPLACE.
          __insertionAdapterOfOfflineFormDatabaseItem.insert(form);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllOfflineForms(final Continuation<? super List<OfflineFormDatabaseItem>> $completion) {
    final String _sql = "SELECT * FROM offline_forms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineFormDatabaseItem>>() {
      @Override
      @Nullable
      public List<OfflineFormDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        // The list holds one item per stored offline form and is empty when none are stored.
        final List<OfflineFormDatabaseItem> _result = new ArrayList<OfflineFormDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityOfflineFormDatabaseItem(_cursor));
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
  public Object getOfflineForm(final String publishKey, final Continuation<? super OfflineFormDatabaseItem> $completion) {
    final String _sql = "SELECT * FROM offline_forms where publishKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publishKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publishKey);
    }
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OfflineFormDatabaseItem>() {
      @Override
      @Nullable
      public OfflineFormDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final OfflineFormDatabaseItem _result;
        // Only the first matching row is read. With no match, the result is null.
        if (_cursor.moveToFirst()) {
          _result = __entityOfflineFormDatabaseItem(_cursor);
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
  public Object hasOfflineForm(final String publishKey, final Continuation<? super Integer> $completion) {
    // EXISTS yields 1 when a row matches and 0 otherwise, so callers compare the returned Integer
    // with 1.
    final String _sql = "SELECT EXISTS(SELECT publishKey FROM offline_forms WHERE publishKey == ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (publishKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, publishKey);
    }
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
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
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getOfflineFormsOlderThan(final long time, final Continuation<? super List<OfflineFormDatabaseItem>> $completion) {
    // The comparison is strict: with time 1000, a form last modified at 999 is returned and one at
    // 1000 is not.
    final String _sql = "SELECT * FROM offline_forms where lastModified < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineFormDatabaseItem>>() {
      @Override
      @Nullable
      public List<OfflineFormDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<OfflineFormDatabaseItem> _result = new ArrayList<OfflineFormDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityOfflineFormDatabaseItem(_cursor));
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
  public Flow<Integer> getOfflineFormCountFlow() {
    // COUNT(lastModified) counts only rows whose lastModified is not NULL. The flow observes
    // offline_forms alone.
    final String _sql = "SELECT COUNT(lastModified) FROM offline_forms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"offline_forms"}, new Callable<Integer>() {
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
  public Flow<Integer> getOfflineSubmissionCountFlow() {
    // Counts rows with a non-NULL submittedAt, whatever their failedToSubmit value. The count is
    // emitted again whenever form_submission changes.
    final String _sql = "SELECT COUNT(submittedAt) FROM form_submission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"form_submission"}, new Callable<Integer>() {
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
  public Object getMostRecentlyUpdatedFormTimestamp(final Continuation<? super Long> $completion) {
    // MAX over an empty table gives NULL, so the method returns null when no drafts exist.
    final String _sql = "SELECT MAX(updatedAt) FROM form_drafts";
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

  private FormSubmissionDatabaseItem __entityFormSubmissionDatabaseItem(@NonNull final Cursor _cursor) {
    // Column indexes are looked up by name for each row, and the lookup throws if the result set
    // lacks a column. This is why queries use SELECT *.
    final int _cursorIndexOfPublishKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publishKey");
    final int _cursorIndexOfRecoveryInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "recoveryInfo");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
    final int _cursorIndexOfSubmittedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submittedAt");
    final int _cursorIndexOfWasMarkedOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "wasMarkedOffline");
    final int _cursorIndexOfFailedToSubmit = CursorUtil.getColumnIndexOrThrow(_cursor, "failedToSubmit");
    final String _tmpPublishKey = _cursor.getString(_cursorIndexOfPublishKey);
    final String _tmpRecoveryInfo = _cursor.getString(_cursorIndexOfRecoveryInfo);
    final String _tmpData = _cursor.getString(_cursorIndexOfData);
    final String _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
    final long _tmpSubmittedAt = _cursor.getLong(_cursorIndexOfSubmittedAt);
    // Any non-zero integer reads back as true, matching the 1 and 0 the adapter writes.
    final boolean _tmpWasMarkedOffline = _cursor.getInt(_cursorIndexOfWasMarkedOffline) != 0;
    final boolean _tmpFailedToSubmit = _cursor.getInt(_cursorIndexOfFailedToSubmit) != 0;
    final FormSubmissionDatabaseItem _item = new FormSubmissionDatabaseItem(_tmpPublishKey,_tmpRecoveryInfo,_tmpData,_tmpUuid,_tmpSubmittedAt,_tmpWasMarkedOffline,_tmpFailedToSubmit);
    return _item;
  }

  private FormSubmissionAttachmentDatabaseItem __entityFormSubmissionAttachmentDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfAttachmentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentIndex");
    final int _cursorIndexOfSubmissionUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionUuid");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
    final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
    final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
    final int _cursorIndexOfFilesize = CursorUtil.getColumnIndexOrThrow(_cursor, "filesize");
    // attachmentIndex is read as an int, while the adapters bind it with bindLong.
    final int _tmpAttachmentIndex = _cursor.getInt(_cursorIndexOfAttachmentIndex);
    final String _tmpSubmissionUuid = _cursor.getString(_cursorIndexOfSubmissionUuid);
    final String _tmpUri = _cursor.getString(_cursorIndexOfUri);
    final String _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
    // mimeType and filesize are checked with isNull first, so a NULL column becomes null rather
    // than a value.
    final String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
    final Long _tmpFilesize = _cursor.isNull(_cursorIndexOfFilesize) ? null : _cursor.getLong(_cursorIndexOfFilesize);
    final FormSubmissionAttachmentDatabaseItem _item = new FormSubmissionAttachmentDatabaseItem(_tmpAttachmentIndex,_tmpSubmissionUuid,_tmpUri,_tmpFilename,_tmpMimeType,_tmpFilesize);
    return _item;
  }

  /**
   * Can throw IOException from the converter's fromJson when stored text cannot be parsed.
   */
  private FormDraftDatabaseItem __entityFormDraftDatabaseItem(@NonNull final Cursor _cursor) throws java.io.IOException {
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
    final int _cursorIndexOfPublishKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publishKey");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final String _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
    final String _tmpPublishKey = _cursor.getString(_cursorIndexOfPublishKey);
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    final long _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
    final Map<String, FormDraftValue> _tmpData;
    if (_cursor.isNull(_cursorIndexOfData)) {
      _tmpData = null;
    } else {
      // The stored JSON is parsed back into a map by the same converter that wrote it. A NULL
      // column gives a null map.
      _tmpData = __formDraftValueMapTypeConverter().fromJson(_cursor.getString(_cursorIndexOfData));
    }
    final FormDraftDatabaseItem _item = new FormDraftDatabaseItem(_tmpUuid,_tmpPublishKey,_tmpCreatedAt,_tmpUpdatedAt,_tmpData);
    return _item;
  }

  private FormDraftAttachmentDatabaseItem __entityFormDraftAttachmentDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfAttachmentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "attachmentIndex");
    final int _cursorIndexOfDraftUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "draftUuid");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
    final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
    final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
    final int _tmpAttachmentIndex = _cursor.getInt(_cursorIndexOfAttachmentIndex);
    final String _tmpDraftUuid = _cursor.getString(_cursorIndexOfDraftUuid);
    final String _tmpUri = _cursor.getString(_cursorIndexOfUri);
    final String _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
    final String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
    final Long _tmpFileSize = _cursor.isNull(_cursorIndexOfFileSize) ? null : _cursor.getLong(_cursorIndexOfFileSize);
    final FormDraftAttachmentDatabaseItem _item = new FormDraftAttachmentDatabaseItem(_tmpAttachmentIndex,_tmpDraftUuid,_tmpUri,_tmpFilename,_tmpMimeType,_tmpFileSize);
    return _item;
  }

  private OfflineFormDatabaseItem __entityOfflineFormDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfPublishKey = CursorUtil.getColumnIndexOrThrow(_cursor, "publishKey");
    final int _cursorIndexOfQueryString = CursorUtil.getColumnIndexOrThrow(_cursor, "queryString");
    final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
    final String _tmpPublishKey = _cursor.getString(_cursorIndexOfPublishKey);
    // queryString is the only optional column of an offline form, so it alone is checked for NULL.
    final String _tmpQueryString = _cursor.isNull(_cursorIndexOfQueryString) ? null : _cursor.getString(_cursorIndexOfQueryString);
    final String _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
    final String _tmpData = _cursor.getString(_cursorIndexOfData);
    final long _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
    final OfflineFormDatabaseItem _item = new OfflineFormDatabaseItem(_tmpPublishKey,_tmpQueryString,_tmpFormName,_tmpData,_tmpLastModified);
    return _item;
  }

  private java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>> __fetchRelationshipFormSubmissionAttachmentDatabaseItem(@NonNull final java.util.Set<String> _keys) {
    final java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>> _map = new java.util.HashMap<String, ArrayList<FormSubmissionAttachmentDatabaseItem>>();
    // With no keys, the method returns an empty map without running a query, so no IN clause with
    // zero placeholders is ever built.
    if (_keys.isEmpty()) {
      return _map;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `form_attachments` WHERE `submissionUuid` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    // The argument count equals the key count, matching the placeholders appended above.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _keys.size());
    int _argIndex = 1;
    for (String _item : _keys) {
      // Keys come from String.valueOf on the parent side, so none is null and bindString is
      // enough.
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final FormSubmissionAttachmentDatabaseItem _child = __entityFormSubmissionAttachmentDatabaseItem(_cursor);
        // Children are grouped under their submissionUuid, turned into the same string form that
        // the parent map uses as its key.
        final String _key = String.valueOf(_child.getSubmissionUuid());
        // The first child for a uuid creates that uuid's list, and later children are appended in
        // cursor order.
        ArrayList<FormSubmissionAttachmentDatabaseItem> _list = _map.get(_key);
        if (_list == null) {
          _list = new ArrayList<FormSubmissionAttachmentDatabaseItem>();
          _map.put(_key, _list);
        }
        _list.add(_child);
      }
    } finally {
      // The cursor and the statement are released even when reading a row throws.
      _cursor.close();
      _stmt.release();
    }
    return _map;
  }

  private java.util.HashMap<String, ArrayList<FormDraftAttachmentDatabaseItem>> __fetchRelationshipFormDraftAttachmentDatabaseItem(@NonNull final java.util.Set<String> _keys) {
    final java.util.HashMap<String, ArrayList<FormDraftAttachmentDatabaseItem>> _map = new java.util.HashMap<String, ArrayList<FormDraftAttachmentDatabaseItem>>();
    if (_keys.isEmpty()) {
      return _map;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Works like the submission version, but groups draft attachments by draftUuid.
    _stringBuilder.append("SELECT * FROM `form_draft_attachments` WHERE `draftUuid` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _keys.size());
    int _argIndex = 1;
    for (String _item : _keys) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final FormDraftAttachmentDatabaseItem _child = __entityFormDraftAttachmentDatabaseItem(_cursor);
        final String _key = String.valueOf(_child.getDraftUuid());
        ArrayList<FormDraftAttachmentDatabaseItem> _list = _map.get(_key);
        if (_list == null) {
          _list = new ArrayList<FormDraftAttachmentDatabaseItem>();
          _map.put(_key, _list);
        }
        _list.add(_child);
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
    return _map;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Names the converter class this DAO asks the database for, so the database can check it was
    // registered.
    return Arrays.asList(FormDraftValueMapTypeConverter.class);
  }

  /**
   * synchronized so that concurrent first calls fetch and store the converter only once. Later
   * calls return the cached instance.
   */
  public final synchronized FormDraftValueMapTypeConverter __formDraftValueMapTypeConverter() {
    if (__formDraftValueMapTypeConverter == null) {
      __formDraftValueMapTypeConverter = __db.getTypeConverter(FormDraftValueMapTypeConverter.class);
    }
    return __formDraftValueMapTypeConverter;
  }
}
