/*
 * Stores and queries recently accessed items in recents_table through Room, joining home_table for
 * two of the reads. The constructor prepares two reusable statement adapters on the same database,
 * one inserting whole rows and one updating an item's access time. Each suspend-style method wraps
 * its SQL in a Callable run by CoroutinesRoom, with writes inside a transaction, while the two
 * Flow methods re-run their query whenever a watched table changes. Rows come back through private
 * cursor mappers, and the permission list column is decoded by a type converter fetched lazily
 * from the database.
 */
package com.cytefen.android.repositories.recents;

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
import com.cytefen.android.repositories.home.HomeDatabaseItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class RecentsDao_Impl implements RecentsDao {
  public final RoomDatabase __db;

  /**
   * Writes whole RecentsDatabaseItem rows for insertInternal and insertAllInternal.
   */
  public final EntityInsertionAdapter<RecentsDatabaseItem> __insertionAdapterOfRecentsDatabaseItem;

  /**
   * Rewrites id, type and accessedTimestamp of an existing row matched on id and type, for
   * updateAccessedTimestampInternal.
   */
  public final EntityDeletionOrUpdateAdapter<RecentsUpdateAccess> __updateAdapterOfRecentsUpdateAccessAsrecents_table;

  /**
   * Stays null until __permissionListTypeConverter() first needs it, so it is read through that
   * method rather than directly.
   */
  public PermissionListTypeConverter __permissionListTypeConverter;

  public RecentsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentsDatabaseItem = new EntityInsertionAdapter<RecentsDatabaseItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a uniqueness constraint
        // replaces it instead of failing the insert.
        return "INSERT OR REPLACE INTO `recents_table` (`id`,`type`,`accessedTimestamp`,`localItem`,`name`,`accessLevel`,`permalink`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecentsDatabaseItem entity) {
        // Placeholders are 1-based and follow the column list above; id and type are bound without
        // null checks, and the three trailing text columns bind NULL when absent.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getAccessedTimestamp());
        // SQLite has no boolean type, so localItem is stored as 1 or 0; removeSyncedItemsInternal
        // deletes the rows stored as 0, and the mappers read any nonzero value back as true.
        statement.bindLong(4, entity.getLocalItem() ? 1 : 0);
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAccessLevel());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPermalink());
        }
      }
    };
    this.__updateAdapterOfRecentsUpdateAccessAsrecents_table = new EntityDeletionOrUpdateAdapter<RecentsUpdateAccess>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // id and type appear in both SET and WHERE with the same values, so only accessedTimestamp
        // actually changes; if no row has that id and type, nothing is updated and no row is
        // created.
        return "UPDATE OR ABORT `recents_table` SET `id` = ?,`type` = ?,`accessedTimestamp` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecentsUpdateAccess entity) {
        // Slots 1 to 3 are the new values and slots 4 and 5 are the WHERE key, so the entity's id
        // and type are bound twice.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getAccessedTimestamp());
        statement.bindString(4, entity.getId());
        statement.bindString(5, entity.getType());
      }
    };
  }

  @Override
  @NonNull
  public Flow<List<RecentsDatabaseItemWithMetadata>> legacyGetRecentsItems() {
    // The INNER JOIN drops recents whose id and type have no home row. For matched rows the name
    // prefers home_table, then recents_table, then the empty string, so displayName is never null,
    // e.g. a NULL home name with recents name "Plan" gives "Plan". favorite and availableOffline
    // default to 0, and accessLevel and permalink prefer home_table's value.
    final String _sql = "SELECT IFNULL(home_table.name, IFNULL(recents_table.name, '')) AS displayName, IFNULL(home_table.favorite, 0) AS favorite, IFNULL(home_table.accessLevel, recents_table.accessLevel) AS accessLevel, home_table.permissions AS permissions, recents_table.id AS id, recents_table.type AS type, IFNULL(home_table.permalink, recents_table.permalink) AS permalink, recents_table.accessedTimestamp AS accessedTimestamp, home_table.formQueryParams AS formQueryParams, IFNULL(home_table.availableOffline, 0) AS availableOffline FROM recents_table INNER JOIN home_table ON recents_table.id = home_table.id AND recents_table.type = home_table.type ORDER BY recents_table.accessedTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // The flow watches both tables, so any write to either re-runs call() and emits a fresh list;
    // this query does not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"recents_table", "home_table"}, new Callable<List<RecentsDatabaseItemWithMetadata>>() {
      @Override
      @Nullable
      public List<RecentsDatabaseItemWithMetadata> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        // The list is sized from the row count; with no rows the flow emits an empty list rather
        // than null.
        final List<RecentsDatabaseItemWithMetadata> _result = new ArrayList<RecentsDatabaseItemWithMetadata>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityRecentsDatabaseItemWithMetadata(_cursor));
        }
        return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same statement is reused on every re-run of the flow, so it is released only when the
      // Callable is finalized rather than after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertInternal(final RecentsDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecentsDatabaseItem.insert(item);
          // Reached only after the insert returns, so if it throws, endTransaction rolls the write
          // back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAllInternal(final Collection<RecentsDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All items go in one transaction, so either every row is written or, if one insert
          // fails, none are; an empty collection writes no rows.
          __insertionAdapterOfRecentsDatabaseItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeMissingWorkAppsInternal(final List<String> workAppsIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM recents_table WHERE type = 'workapp' AND id NOT IN (");
        final int _inputSizeWorkAppsIds = workAppsIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeWorkAppsIds);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : workAppsIds) {
          // A null entry binds NULL, and by SQL rules x NOT IN (..., NULL) is never true, so a
          // list containing null deletes nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // The statement is compiled and bound before the transaction begins; only its execution
        // runs inside it.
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
  public Object getMatchCountInternal(final String id, final String type, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM recents_table WHERE id = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex++;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex++;
    // Lets Room abort the read if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        // COUNT(*) without grouping always yields exactly one row, so the result is the count, 0
        // when nothing matches.
        if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
          _result = _cursor.getInt(0);
        } else {
          _result = null;
        }
        return _result;
        } finally {
          _cursor.close();
          // This statement serves a single read, so it is released here, unlike the flow queries
          // that keep theirs for re-runs.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAccessedTimestampInternal(final RecentsUpdateAccess accessedTimestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfRecentsUpdateAccessAsrecents_table.handle(accessedTimestamp);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeInternal(final String id, final String type, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM recents_table WHERE id = ? AND type = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        _argIndex++;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, type);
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
  public Object removeSyncedItemsInternal(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final String _sql = "DELETE FROM recents_table WHERE localItem = 0";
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
  public Flow<List<RecentsWithHomeData>> getRecentsItemsWithHomeData() {
    final String _sql = "SELECT * FROM recents_table ORDER BY accessedTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true flag and the explicit transaction make the outer query and every per-row home
    // lookup read one consistent state; the flow re-runs when either table changes.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"home_table", "recents_table"}, new Callable<List<RecentsWithHomeData>>() {
      @Override
      @Nullable
      public List<RecentsWithHomeData> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<RecentsWithHomeData> _result = new ArrayList<RecentsWithHomeData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final RecentsDatabaseItem _recents = __entityRecentsDatabaseItem(_cursor);
              // One extra home_table query runs per recents row, e.g. 20 recents means 21 queries
              // in the transaction.
              _result.add(new RecentsWithHomeData(_recents, __fetchHomeDatabaseItem(_recents.getId(), _recents.getType())));
            }
            // Marked successful only after every row is mapped, so a failing lookup ends the
            // transaction without committing.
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

  // The home row of a recent item; null when the item is not in the home table.
  private HomeDatabaseItem __fetchHomeDatabaseItem(@NonNull final String id, @NonNull final String type) {
    // Acquired and released per lookup, since a new one is needed for each recents row.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire("SELECT * FROM home_table WHERE id = ? AND type = ?", 2);
    _stmt.bindString(1, id);
    _stmt.bindString(2, type);
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Only the first matching row is mapped; any further rows with the same id and type are
      // ignored.
      return _cursor.moveToFirst() ? __entityHomeDatabaseItem(_cursor) : null;
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  /**
   * Reads columns by name, so the legacy query's aliases must match these names exactly or
   * getColumnIndexOrThrow fails.
   */
  private RecentsDatabaseItemWithMetadata __entityRecentsDatabaseItemWithMetadata(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
    final int _cursorIndexOfAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "accessLevel");
    final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfPermalink = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink");
    final int _cursorIndexOfAccessedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "accessedTimestamp");
    final int _cursorIndexOfFormQueryParams = CursorUtil.getColumnIndexOrThrow(_cursor, "formQueryParams");
    final int _cursorIndexOfAvailableOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "availableOffline");
    // Read without a null check because the query's IFNULL chain always supplies at least the
    // empty string.
    final String _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
    // Stored as an integer; any nonzero value becomes true.
    final boolean _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite) != 0;
    final String _tmpAccessLevel = _cursor.isNull(_cursorIndexOfAccessLevel) ? null : _cursor.getString(_cursorIndexOfAccessLevel);
    final List<AuthZPermission> _tmpPermissions;
    if (_cursor.isNull(_cursorIndexOfPermissions)) {
      _tmpPermissions = null;
    } else {
      // A non-NULL permissions column holds text that the type converter's fromJson turns into the
      // permission list.
      _tmpPermissions = __permissionListTypeConverter().fromJson(_cursor.getString(_cursorIndexOfPermissions));
    }
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpPermalink = _cursor.isNull(_cursorIndexOfPermalink) ? null : _cursor.getString(_cursorIndexOfPermalink);
    final long _tmpAccessedTimestamp = _cursor.getLong(_cursorIndexOfAccessedTimestamp);
    final String _tmpFormQueryParams = _cursor.isNull(_cursorIndexOfFormQueryParams) ? null : _cursor.getString(_cursorIndexOfFormQueryParams);
    final boolean _tmpAvailableOffline = _cursor.getInt(_cursorIndexOfAvailableOffline) != 0;
    final RecentsDatabaseItemWithMetadata _item = new RecentsDatabaseItemWithMetadata(_tmpDisplayName,_tmpFavorite,_tmpAccessLevel,_tmpPermissions,_tmpId,_tmpType,_tmpPermalink,_tmpAccessedTimestamp,_tmpFormQueryParams,_tmpAvailableOffline);
    return _item;
  }

  /**
   * Maps a full recents_table row, turning localItem back into a boolean and NULL text columns
   * into null.
   */
  private RecentsDatabaseItem __entityRecentsDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfAccessedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "accessedTimestamp");
    final int _cursorIndexOfLocalItem = CursorUtil.getColumnIndexOrThrow(_cursor, "localItem");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "accessLevel");
    final int _cursorIndexOfPermalink = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    final long _tmpAccessedTimestamp = _cursor.getLong(_cursorIndexOfAccessedTimestamp);
    final boolean _tmpLocalItem = _cursor.getInt(_cursorIndexOfLocalItem) != 0;
    final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
    final String _tmpAccessLevel = _cursor.isNull(_cursorIndexOfAccessLevel) ? null : _cursor.getString(_cursorIndexOfAccessLevel);
    final String _tmpPermalink = _cursor.isNull(_cursorIndexOfPermalink) ? null : _cursor.getString(_cursorIndexOfPermalink);
    final RecentsDatabaseItem _item = new RecentsDatabaseItem(_tmpId,_tmpType,_tmpAccessedTimestamp,_tmpLocalItem,_tmpName,_tmpAccessLevel,_tmpPermalink);
    return _item;
  }

  private HomeDatabaseItem __entityHomeDatabaseItem(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
    final int _cursorIndexOfAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "accessLevel");
    final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
    final int _cursorIndexOfTypeOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "typeOrder");
    final int _cursorIndexOfLocalItem = CursorUtil.getColumnIndexOrThrow(_cursor, "localItem");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
    final int _cursorIndexOfParentType = CursorUtil.getColumnIndexOrThrow(_cursor, "parentType");
    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
    final int _cursorIndexOfReadOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "readOnly");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfPermalink = CursorUtil.getColumnIndexOrThrow(_cursor, "permalink");
    final int _cursorIndexOfFormQueryParams = CursorUtil.getColumnIndexOrThrow(_cursor, "formQueryParams");
    final int _cursorIndexOfAvailableOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "availableOffline");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpWorkspaceId = _cursor.isNull(_cursorIndexOfWorkspaceId) ? null : _cursor.getString(_cursorIndexOfWorkspaceId);
    final String _tmpAccessLevel = _cursor.isNull(_cursorIndexOfAccessLevel) ? null : _cursor.getString(_cursorIndexOfAccessLevel);
    final List<AuthZPermission> _tmpPermissions;
    if (_cursor.isNull(_cursorIndexOfPermissions)) {
      _tmpPermissions = null;
    } else {
      _tmpPermissions = __permissionListTypeConverter().fromJson(_cursor.getString(_cursorIndexOfPermissions));
    }
    final int _tmpTypeOrder = _cursor.getInt(_cursorIndexOfTypeOrder);
    final boolean _tmpLocalItem = _cursor.getInt(_cursorIndexOfLocalItem) != 0;
    final String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
    final String _tmpParentType = _cursor.isNull(_cursorIndexOfParentType) ? null : _cursor.getString(_cursorIndexOfParentType);
    // Here favorite is a nullable Boolean, so a NULL column stays null, whereas the legacy join
    // turns a missing favorite into false.
    final Boolean _tmpFavorite = _cursor.isNull(_cursorIndexOfFavorite) ? null : _cursor.getInt(_cursorIndexOfFavorite) != 0;
    final boolean _tmpReadOnly = _cursor.getInt(_cursorIndexOfReadOnly) != 0;
    final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
    final String _tmpPermalink = _cursor.isNull(_cursorIndexOfPermalink) ? null : _cursor.getString(_cursorIndexOfPermalink);
    final String _tmpFormQueryParams = _cursor.isNull(_cursorIndexOfFormQueryParams) ? null : _cursor.getString(_cursorIndexOfFormQueryParams);
    final boolean _tmpAvailableOffline = _cursor.getInt(_cursorIndexOfAvailableOffline) != 0;
    final HomeDatabaseItem _item = new HomeDatabaseItem(_tmpId,_tmpType,_tmpWorkspaceId,_tmpAccessLevel,_tmpPermissions,_tmpTypeOrder,_tmpLocalItem,_tmpParentId,_tmpParentType,_tmpFavorite,_tmpReadOnly,_tmpName,_tmpPermalink,_tmpFormQueryParams,_tmpAvailableOffline);
    return _item;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Lists the type converter classes this DAO reads from the database, so they can be checked
    // against the converters the database was given.
    return Arrays.asList(PermissionListTypeConverter.class);
  }

  /**
   * Fetches the converter from the database on first use and caches it; synchronized so concurrent
   * queries that map permissions share one lookup.
   */
  public final synchronized PermissionListTypeConverter __permissionListTypeConverter() {
    if (__permissionListTypeConverter == null) {
      __permissionListTypeConverter = __db.getTypeConverter(PermissionListTypeConverter.class);
    }
    return __permissionListTypeConverter;
  }
}
