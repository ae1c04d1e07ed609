/*
 * Implements the Room data-access interface for two tables. The collections table stores each
 * permissions list as a JSON string through PermissionListTypeConverter, and each collection_pages
 * row points at its collection through collectionId. Writes go through adapters built in the
 * constructor, or through DELETE statements compiled per call, and always inside a transaction.
 * Reads load the matching collections into an insertion-ordered map, fetch all their pages with
 * batched IN queries, and pair each collection with its pages. Both queries run in one
 * transaction, so they see one consistent state. The converter is fetched from the database on
 * first use and cached in a field that all collection adapters and the row mapper share.
 */
package com.cytefen.android.repositories.solutions;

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
import com.cytefen.android.framework.model.AuthZPermission;
import com.cytefen.android.repositories.db.typeconverter.PermissionListTypeConverter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class CollectionsDao_Impl implements CollectionsDao {
  /**
   * Database shared by every adapter, statement and transaction in this class.
   */
  public final RoomDatabase __db;

  /**
   * Used by insertCollection; INSERT OR REPLACE makes a row that clashes on a key overwrite the
   * existing one.
   */
  public final EntityInsertionAdapter<CollectionDatabaseItem> __insertionAdapterOfCollectionDatabaseItem;

  /**
   * Plain INSERT with no conflict clause, so a key clash raises a constraint error. It serves only
   * as the insert half of the upsertion adapter, which relies on that error.
   */
  public final EntityInsertionAdapter<CollectionDatabaseItem> __insertionAdapterOfCollectionDatabaseItem_NONE;

  public final EntityDeletionOrUpdateAdapter<CollectionDatabaseItem> __updateAdapterOfCollectionDatabaseItem;

  /**
   * Tries the plain insert first and, when that insert hits a unique-constraint conflict, runs the
   * update instead. This keeps the existing row in place rather than deleting and re-inserting it
   * as REPLACE does.
   */
  public final EntityUpsertionAdapter<CollectionDatabaseItem> __upsertionAdapterOfCollectionDatabaseItem;

  public final EntityInsertionAdapter<CollectionPageDatabaseItem> __insertionAdapterOfCollectionPageDatabaseItem;

  /**
   * Null until the first call to __permissionListTypeConverter(). Code must read it through that
   * method, not directly.
   */
  public PermissionListTypeConverter __permissionListTypeConverter;

  public CollectionsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCollectionDatabaseItem = new EntityInsertionAdapter<CollectionDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `collections` (`id`,`workspaceId`,`workspaceName`,`name`,`permissions`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CollectionDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getWorkspaceId());
        statement.bindString(3, entity.getWorkspaceName());
        statement.bindString(4, entity.getName());
        // A null permissions list is stored as SQL NULL without calling the converter. Otherwise
        // the list is written as a JSON string, and a converter result of null is also stored as
        // NULL.
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
      }
    };
    this.__insertionAdapterOfCollectionDatabaseItem_NONE = new EntityInsertionAdapter<CollectionDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `collections` (`id`,`workspaceId`,`workspaceName`,`name`,`permissions`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CollectionDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getWorkspaceId());
        statement.bindString(3, entity.getWorkspaceName());
        statement.bindString(4, entity.getName());
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
      }
    };
    this.__updateAdapterOfCollectionDatabaseItem = new EntityDeletionOrUpdateAdapter<CollectionDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches the row by its current id. The id is bound both as the new value (index 1) and
        // as the WHERE key (index 6), so an update never moves a row to another id.
        return "UPDATE OR ABORT `collections` SET `id` = ?,`workspaceId` = ?,`workspaceName` = ?,`name` = ?,`permissions` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CollectionDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getWorkspaceId());
        statement.bindString(3, entity.getWorkspaceName());
        statement.bindString(4, entity.getName());
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
        // Binds the WHERE id; this sixth parameter is the only thing that selects which row is
        // updated.
        statement.bindString(6, entity.getId());
      }
    };
    // Combines the plain insert with the update, so both adapters must be built before this point.
    this.__upsertionAdapterOfCollectionDatabaseItem = new EntityUpsertionAdapter<CollectionDatabaseItem>(__insertionAdapterOfCollectionDatabaseItem_NONE, __updateAdapterOfCollectionDatabaseItem);
    this.__insertionAdapterOfCollectionPageDatabaseItem = new EntityInsertionAdapter<CollectionPageDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `collection_pages` (`id`,`collectionId`,`name`,`type`,`url`,`maskedObjectId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CollectionPageDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getCollectionId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getType());
        // url and maskedObjectId may be null and are stored as SQL NULL. The first four page
        // columns are bound directly.
        if (entity.getUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUrl());
        }
        if (entity.getMaskedObjectId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMaskedObjectId());
        }
      }
    };
  }

  @Override
  public Object insertCollection(final CollectionDatabaseItem[] collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts each array element in turn. If any element throws, the success mark is skipped
          // and the whole batch is rolled back.
          __insertionAdapterOfCollectionDatabaseItem.insert(collection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertCollection(final CollectionDatabaseItem[] collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each element is upserted on its own: new ids are inserted and existing ids are
          // updated, all committed together.
          __upsertionAdapterOfCollectionDatabaseItem.upsert(collection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertPages(final List<CollectionPageDatabaseItem> pages, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All pages in the list commit or roll back together. Because of REPLACE, a page with an
          // existing id overwrites that row.
          __insertionAdapterOfCollectionPageDatabaseItem.insert(pages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeCollections(final String workspaceId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Removes every collection in the workspace. A null workspaceId binds NULL, which equals
        // nothing in SQL, so it deletes no rows.
        final String _sql = "DELETE FROM collections WHERE workspaceId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (workspaceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, workspaceId);
        }
        _argIndex++;
        __db.beginTransaction();
        try {
          final int _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Returns the number of rows deleted, for example 3 when the workspace held three
          // collections, and 0 when it held none.
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCollectionWithPages(final String collectionId, final Continuation<? super CollectionWithPages> $completion) {
    // Runs a single query with no LIMIT; the first collection found is paired with its pages and
    // returned.
    final String _sql = "SELECT * FROM collections WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Opens a transaction so that the collection query and the page query read the same state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CollectionWithPages>() {
      @Override
      @Nullable
      public CollectionWithPages call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          // LinkedHashMap keeps the cursor's row order, and keying by id makes two rows with one
          // id collapse into a single entry.
          final java.util.LinkedHashMap<String, CollectionDatabaseItem> _parents = new java.util.LinkedHashMap<String, CollectionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final CollectionDatabaseItem _parent = __entityCollectionDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getId()), _parent);
          }
          // Fetches the pages for every loaded collection at once rather than running one query
          // per collection.
          final java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>> _children = __fetchRelationshipCollectionPageDatabaseItem(_parents.keySet());
          final List<CollectionWithPages> _list = new ArrayList<CollectionWithPages>(_parents.size());
          for (java.util.Map.Entry<String, CollectionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<CollectionPageDatabaseItem> _c = _children.get(_e.getKey());
            // A collection with no pages gets an empty list, never null.
            _list.add(new CollectionWithPages(_e.getValue(), _c == null ? new ArrayList<CollectionPageDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          // Returns null when no collection has that id.
          return _list.isEmpty() ? null : _list.get(0);
          } finally {
            _cursor.close();
            // The statement is used once here, so it is released together with the cursor.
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
  public Flow<List<CollectionWithPages>> getWorkspaceCollectionsFlowByNameAsc(final String workspaceId) {
    // Emits all collections of the workspace, sorted by name ascending.
    final String _sql = "SELECT * FROM collections WHERE workspaceId = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (workspaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceId);
    }
    _argIndex++;
    // Observes both tables, so a write to collection_pages alone also triggers a fresh query and a
    // new emission.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"collection_pages", "collections"}, new Callable<List<CollectionWithPages>>() {
      @Override
      @Nullable
      public List<CollectionWithPages> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, CollectionDatabaseItem> _parents = new java.util.LinkedHashMap<String, CollectionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final CollectionDatabaseItem _parent = __entityCollectionDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getId()), _parent);
          }
          final java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>> _children = __fetchRelationshipCollectionPageDatabaseItem(_parents.keySet());
          final List<CollectionWithPages> _list = new ArrayList<CollectionWithPages>(_parents.size());
          for (java.util.Map.Entry<String, CollectionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<CollectionPageDatabaseItem> _c = _children.get(_e.getKey());
            _list.add(new CollectionWithPages(_e.getValue(), _c == null ? new ArrayList<CollectionPageDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          // Returns an empty list, not null, when the workspace has no collections.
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
        // Released only when the callable is finalized, because every emission reruns the same
        // bound statement.
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public Flow<CollectionWithPages> getCollectionFlow(final String collectionId) {
    // LIMIT 1 caps the result at one collection, which makes the first entry of the map the only
    // one.
    final String _sql = "SELECT * FROM collections WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, true, new String[] {"collection_pages", "collections"}, new Callable<CollectionWithPages>() {
      @Override
      @Nullable
      public CollectionWithPages call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
          final java.util.LinkedHashMap<String, CollectionDatabaseItem> _parents = new java.util.LinkedHashMap<String, CollectionDatabaseItem>();
          while (_cursor.moveToNext()) {
            final CollectionDatabaseItem _parent = __entityCollectionDatabaseItem(_cursor);
            _parents.put(String.valueOf(_parent.getId()), _parent);
          }
          final java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>> _children = __fetchRelationshipCollectionPageDatabaseItem(_parents.keySet());
          final List<CollectionWithPages> _list = new ArrayList<CollectionWithPages>(_parents.size());
          for (java.util.Map.Entry<String, CollectionDatabaseItem> _e : _parents.entrySet()) {
            ArrayList<CollectionPageDatabaseItem> _c = _children.get(_e.getKey());
            _list.add(new CollectionWithPages(_e.getValue(), _c == null ? new ArrayList<CollectionPageDatabaseItem>() : _c));
          }
          __db.setTransactionSuccessful();
          // Emits null while no collection with that id exists.
          return _list.isEmpty() ? null : _list.get(0);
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
  public Object pruneCollectionsByWorkspaceIdAndCollectionIdsExclusive(final String workspaceId, final List<String> collectionIdsToKeep, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Deletes the collections in workspaceId whose id is not listed. With ids a, b and c in
        // the workspace and [a] to keep, it removes b and c and returns 2.
        _stringBuilder.append("DELETE FROM collections WHERE workspaceId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND id NOT IN (");
        final int _inputSizeCollectionIdsToKeep = collectionIdsToKeep.size();
        // Appends one placeholder per kept id, and nothing when the list is empty. The workspace
        // binds at index 1 and the kept ids bind from index 2 onward.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeCollectionIdsToKeep);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (workspaceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, workspaceId);
        }
        _argIndex++;
        for (String _item : collectionIdsToKeep) {
          // A null id binds NULL, and a NOT IN list containing NULL is never true in SQL, so the
          // statement then deletes no rows.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          final int _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Number of collections removed.
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object pruneCollectionsByWorkspaceIdsExclusive(final List<String> workspaceIdsToKeep, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Removes every collection whose workspaceId is missing from the list. For example,
        // keeping [w1] deletes all rows of w2 and w3 and returns their count.
        _stringBuilder.append("DELETE FROM collections WHERE workspaceId NOT IN (");
        final int _inputSizeWorkspaceIdsToKeep = workspaceIdsToKeep.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeWorkspaceIdsToKeep);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : workspaceIdsToKeep) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          final int _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertCollectionWithPages(final CollectionWithPages[] collectionWithPages, final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside withTransaction, so every write it makes
    // commits together or not at all.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> CollectionsDao.super.insertCollectionWithPages(collectionWithPages, __cont), $completion);
  }

  /**
   * Reads the collection columns by name. A NULL permissions column becomes a null list, and any
   * other value is parsed from JSON by the converter.
   */
  private CollectionDatabaseItem __entityCollectionDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
    final int _cursorIndexOfWorkspaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceName");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpWorkspaceId = _cursor.getString(_cursorIndexOfWorkspaceId);
    final String _tmpWorkspaceName = _cursor.getString(_cursorIndexOfWorkspaceName);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final List<AuthZPermission> _tmpPermissions;
    if (_cursor.isNull(_cursorIndexOfPermissions)) {
      _tmpPermissions = null;
    } else {
      _tmpPermissions = __permissionListTypeConverter().fromJson(_cursor.getString(_cursorIndexOfPermissions));
    }
    final CollectionDatabaseItem _item = new CollectionDatabaseItem(_tmpId,_tmpWorkspaceId,_tmpWorkspaceName,_tmpName,_tmpPermissions);
    return _item;
  }

  /**
   * Maps one collection_pages row. Only url and maskedObjectId can come back null.
   */
  private CollectionPageDatabaseItem __entityCollectionPageDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionId");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfMaskedObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "maskedObjectId");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpUrl = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
    final String _tmpMaskedObjectId = _cursor.isNull(_cursorIndexOfMaskedObjectId) ? null : _cursor.getString(_cursorIndexOfMaskedObjectId);
    final CollectionPageDatabaseItem _item = new CollectionPageDatabaseItem(_tmpId,_tmpCollectionId,_tmpName,_tmpType,_tmpUrl,_tmpMaskedObjectId);
    return _item;
  }

  /**
   * Returns the pages grouped by collectionId. When given more keys than MAX_BIND_PARAMETER_CNT
   * allows, it splits them into chunks of exactly that size, handles each chunk recursively and
   * merges the results. For example, with a limit of 999, 2100 keys run as queries of 999, 999 and
   * 102 keys.
   */
  private java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>> __fetchRelationshipCollectionPageDatabaseItem(@NonNull final java.util.Set<String> _keys) {
    final java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>> _map = new java.util.HashMap<String, ArrayList<CollectionPageDatabaseItem>>();
    // With no keys the method returns at once and never builds an IN query with an empty list.
    if (_keys.isEmpty()) {
      return _map;
    }
    if (_keys.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final java.util.Set<String> _tmpKeys = new java.util.LinkedHashSet<String>();
      for (String _key : _keys) {
        _tmpKeys.add(_key);
        if (_tmpKeys.size() == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          _map.putAll(__fetchRelationshipCollectionPageDatabaseItem(_tmpKeys));
          // The recursive call has already copied its results into the map, so the chunk set can
          // be emptied and reused for the next chunk.
          _tmpKeys.clear();
        }
      }
      // Handles the final partial chunk left after the loop.
      if (!_tmpKeys.isEmpty()) {
        _map.putAll(__fetchRelationshipCollectionPageDatabaseItem(_tmpKeys));
      }
      return _map;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `collection_pages` WHERE `collectionId` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _keys.size());
    int _argIndex = 1;
    for (String _item : _keys) {
      // The keys come from String.valueOf in the callers, so none is null and no bindNull branch
      // is needed.
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final CollectionPageDatabaseItem _child = __entityCollectionPageDatabaseItem(_cursor);
        // Groups each page under its collectionId, creating the list the first time that id
        // appears. Every page returned matches one of the requested keys.
        final String _key = String.valueOf(_child.getCollectionId());
        ArrayList<CollectionPageDatabaseItem> _list = _map.get(_key);
        if (_list == null) {
          _list = new ArrayList<CollectionPageDatabaseItem>();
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
    // Tells Room that this class needs a PermissionListTypeConverter supplied by the database.
    return Arrays.asList(PermissionListTypeConverter.class);
  }

  /**
   * Synchronized so that concurrent binds or reads fetch the converter from the database only
   * once, and every caller then gets the same cached instance.
   */
  public final synchronized PermissionListTypeConverter __permissionListTypeConverter() {
    if (__permissionListTypeConverter == null) {
      __permissionListTypeConverter = __db.getTypeConverter(PermissionListTypeConverter.class);
    }
    return __permissionListTypeConverter;
  }
}
