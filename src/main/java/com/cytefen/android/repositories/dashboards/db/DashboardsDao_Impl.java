/*
 * Implements the dashboards DAO over a RoomDatabase, storing dashboards in offline_dashboards and
 * their widgets in offline_dashboard_widgets. Each dashboard or widget payload is kept as a JSON
 * string through two type converters, which are fetched lazily from the database and cached.
 * Writes run through CoroutinesRoom.execute inside an explicit transaction, while reads map Cursor
 * rows back into items. getDashboardByIdInternal joins a dashboard to its widgets with a second IN
 * query keyed on dashboardId. The insertion adapters and shared delete statements are built once
 * in the constructor and reused by every call.
 */
package com.cytefen.android.repositories.dashboards.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard;
import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget;
import com.cytefen.android.repositories.db.typeconverter.DashboardSerializationTypeConverter;
import com.cytefen.android.repositories.db.typeconverter.WidgetSerializationTypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DashboardsDao_Impl extends DashboardsDao {
  // Every statement, transaction and converter lookup below goes through this database.
  public final RoomDatabase __db;

  // Both adapters use INSERT OR REPLACE, so inserting an item whose id already exists overwrites
  // that row instead of failing.
  public final EntityInsertionAdapter<DashboardWidgetDatabaseItem> __insertionAdapterOfDashboardWidgetDatabaseItem;

  public final EntityInsertionAdapter<DashboardDatabaseItem> __insertionAdapterOfDashboardDatabaseItem;

  // Shared statements keep one compiled SQLite statement, and each use must be bracketed by
  // acquire and release, as removeDashboard does.
  public final SharedSQLiteStatement __preparedStmtOfRemoveAllDashboards;

  public final SharedSQLiteStatement __preparedStmtOfRemoveDashboard;

  // This cache stays null until the synchronized accessor below fills it, so code reads it through
  // __widgetSerializationTypeConverter() rather than the field.
  public WidgetSerializationTypeConverter __widgetSerializationTypeConverter;

  public DashboardSerializationTypeConverter __dashboardSerializationTypeConverter;

  public DashboardsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDashboardWidgetDatabaseItem = new EntityInsertionAdapter<DashboardWidgetDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_dashboard_widgets` (`id`,`dashboardId`,`widget`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DashboardWidgetDatabaseItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getDashboardId());
        final String _tmp;
        // A widget that serializes to null is stored as SQL NULL. The relation fetch later throws
        // IllegalStateException when it reads that row back.
        _tmp = __widgetSerializationTypeConverter().toJson(value.getWidget());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__insertionAdapterOfDashboardDatabaseItem = new EntityInsertionAdapter<DashboardDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_dashboards` (`id`,`dashboardName`,`dashboard`,`lastModified`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DashboardDatabaseItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getDashboardName());
        final String _tmp;
        // The same rule applies here: a NULL dashboard column makes getDashboardsOlderThan and
        // getDashboardByIdInternal throw on that row.
        _tmp = __dashboardSerializationTypeConverter().toJson(value.getDashboard());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // getDashboardsOlderThan compares its cutoff against this stored value.
        stmt.bindLong(4, value.getLastModified());
      }
    };
    this.__preparedStmtOfRemoveAllDashboards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL names only offline_dashboards, so this statement itself deletes no widget rows.
        final String _query = "DELETE FROM offline_dashboards";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveDashboard = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_dashboards WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertDashboardWidgetsInternal$Repositories_release(
      final DashboardWidgetDatabaseItem[] items,
      Continuation<? super List<Long>> continuation) {
    // Passing true makes Room run the callable as a write, and the explicit begin/end keeps the
    // whole batch in one transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one row id per item, in the same order as the array.
          List<Long> _result = __insertionAdapterOfDashboardWidgetDatabaseItem.insertAndReturnIdsList(items);
          // If the insert throws, this line is skipped and endTransaction rolls the batch back, so
          // no partial set of widgets is kept.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertDashboardInternal(final DashboardDatabaseItem insertItem,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfDashboardDatabaseItem.insertAndReturnId(insertItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertOrUpdateDashboard(final DashboardDatabaseItem[] widgets,
      Continuation<? super Integer> continuation) {
    // Runs the insertOrUpdateDashboard body from DashboardsDao inside one suspending transaction,
    // so every DAO call it makes commits or rolls back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> {
       return DashboardsDao_Impl.super.insertOrUpdateDashboard(widgets, __cont);
    }, continuation);
  }

  @Override
  public Object removeDashboard(final long id, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement must be acquired before binding, and the id fills its single placeholder.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveDashboard.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // Gives the number of rows deleted, which is 0 when no dashboard has this id.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in the outer finally returns the shared statement even when the delete
          // throws, so later calls can acquire it again.
          __preparedStmtOfRemoveDashboard.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getDashboardsOlderThan(final long cutoffDate,
      Continuation<? super List<DashboardDatabaseItem>> continuation) {
    // The comparison is strict: with a cutoff of 1000, a row whose lastModified is 1000 is not
    // returned.
    final String _sql = "SELECT * FROM offline_dashboards WHERE lastModified < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffDate);
    // The signal is tied to the coroutine, so cancelling the caller can cancel the read. Passing
    // false runs it as a plain read with no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DashboardDatabaseItem>>() {
      @Override
      public List<DashboardDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDashboardName = CursorUtil.getColumnIndexOrThrow(_cursor, "dashboardName");
          final int _cursorIndexOfDashboard = CursorUtil.getColumnIndexOrThrow(_cursor, "dashboard");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          // The list is pre-sized to the row count, so adding rows does not trigger any resizing.
          final List<DashboardDatabaseItem> _result = new ArrayList<DashboardDatabaseItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DashboardDatabaseItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDashboardName;
            _tmpDashboardName = _cursor.getString(_cursorIndexOfDashboardName);
            final Dashboard _tmpDashboard;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDashboard)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDashboard);
            }
            if (_tmp == null) {
              _tmpDashboard = null;
            } else {
              _tmpDashboard = __dashboardSerializationTypeConverter().fromJson(_tmp);
            }
            final long _tmpLastModified;
            _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
            // A NULL column and JSON that the converter maps to null both end here, and the
            // exception aborts the whole list, not just the one row.
            if (_tmpDashboard == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard', but it was NULL.");
            }
            _item = new DashboardDatabaseItem(_tmpId,_tmpDashboardName,_tmpDashboard,_tmpLastModified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled RoomSQLiteQuery is returned here and must not be touched after this point.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getDashboardByIdInternal$Repositories_release(final long id,
      Continuation<? super DashboardWithWidgets> continuation) {
    final String _sql = "SELECT * FROM offline_dashboards WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DashboardWithWidgets>() {
      @Override
      public DashboardWithWidgets call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDashboardName = CursorUtil.getColumnIndexOrThrow(_cursor, "dashboardName");
          final int _cursorIndexOfDashboard = CursorUtil.getColumnIndexOrThrow(_cursor, "dashboard");
          final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          // Maps each dashboard id to the list that the relation fetch fills with that dashboard's
          // widgets.
          final LongSparseArray<ArrayList<DashboardWidgetDatabaseItem>> _collectionWidgets = new LongSparseArray<ArrayList<DashboardWidgetDatabaseItem>>();
          // The first pass over the cursor only collects keys, putting one empty list per distinct
          // id.
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            if (!_collectionWidgets.containsKey(_tmpKey)) {
              _collectionWidgets.put(_tmpKey, new ArrayList<DashboardWidgetDatabaseItem>());
            }
          }
          // The cursor is rewound to before the first row so the second pass can read the same
          // rows again.
          _cursor.moveToPosition(-1);
          // Fills the lists in _collectionWidgets in place. They remain empty for dashboards that
          // have no widgets.
          __fetchRelationshipofflineDashboardWidgetsAscomCytefenAndroidRepositoriesDashboardsDbDashboardWidgetDatabaseItem(_collectionWidgets);
          final DashboardWithWidgets _result;
          // Only the first row is used, and when no row matches the id the method returns null.
          if (_cursor.moveToFirst()) {
            final DashboardDatabaseItem _tmpDashboard_1;
            final long _tmpId_1;
            _tmpId_1 = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDashboardName_1;
            _tmpDashboardName_1 = _cursor.getString(_cursorIndexOfDashboardName);
            final Dashboard _tmpDashboard_2;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDashboard)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDashboard);
            }
            if (_tmp_1 == null) {
              _tmpDashboard_2 = null;
            } else {
              _tmpDashboard_2 = __dashboardSerializationTypeConverter().fromJson(_tmp_1);
            }
            final long _tmpLastModified_1;
            _tmpLastModified_1 = _cursor.getLong(_cursorIndexOfLastModified);
            if (_tmpDashboard_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard', but it was NULL.");
            }
            _tmpDashboard_1 = new DashboardDatabaseItem(_tmpId_1,_tmpDashboardName_1,_tmpDashboard_2,_tmpLastModified_1);
            ArrayList<DashboardWidgetDatabaseItem> _tmpWidgetsCollection = null;
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            // The list is never null here, because the first pass created one for this same id.
            _tmpWidgetsCollection = _collectionWidgets.get(_tmpKey_1);
            _result = new DashboardWithWidgets(_tmpDashboard_1,_tmpWidgetsCollection);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Names the converters that Room must register so that getTypeConverter can find them.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(WidgetSerializationTypeConverter.class, DashboardSerializationTypeConverter.class);
  }

  // Synchronized so that queries on different threads look the converter up once and all see the
  // cached instance.
  public final synchronized WidgetSerializationTypeConverter __widgetSerializationTypeConverter() {
    if (__widgetSerializationTypeConverter == null) {
      __widgetSerializationTypeConverter = __db.getTypeConverter(WidgetSerializationTypeConverter.class);
    }
    return __widgetSerializationTypeConverter;
  }

  public final synchronized DashboardSerializationTypeConverter __dashboardSerializationTypeConverter(
      ) {
    if (__dashboardSerializationTypeConverter == null) {
      __dashboardSerializationTypeConverter = __db.getTypeConverter(DashboardSerializationTypeConverter.class);
    }
    return __dashboardSerializationTypeConverter;
  }

  public final void __fetchRelationshipofflineDashboardWidgetsAscomCytefenAndroidRepositoriesDashboardsDbDashboardWidgetDatabaseItem(
      final LongSparseArray<ArrayList<DashboardWidgetDatabaseItem>> _map) {
    // With no keys there is nothing to fetch. Returning here also avoids building an empty IN ()
    // clause.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one query: fetch in chunks
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the keys into chunks of at most MAX_BIND_PARAMETER_CNT (999) and calls this method
      // again on each chunk, so every query stays under the bind limit.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipofflineDashboardWidgetsAscomCytefenAndroidRepositoriesDashboardsDbDashboardWidgetDatabaseItem(map);
        return Unit.INSTANCE;
      });
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`dashboardId`,`widget` FROM `offline_dashboard_widgets` WHERE `dashboardId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key. For example, three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, which lines up with the placeholders in the order
    // they were appended.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the dashboardId column is missing from the result, the method returns and leaves every
      // list unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "dashboardId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indices rely on the explicit column order in the SELECT above: id,
      // dashboardId, widget.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfDashboardId = 1;
      final int _cursorIndexOfWidget = 2;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<DashboardWidgetDatabaseItem> _tmpRelation = _map.get(_tmpKey);
        // Rows whose dashboardId is not one of the requested keys are skipped.
        if (_tmpRelation != null) {
          final DashboardWidgetDatabaseItem _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpDashboardId;
          _tmpDashboardId = _cursor.getLong(_cursorIndexOfDashboardId);
          final Widget _tmpWidget;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfWidget)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfWidget);
          }
          if (_tmp == null) {
            _tmpWidget = null;
          } else {
            _tmpWidget = __widgetSerializationTypeConverter().fromJson(_tmp);
          }
          // A NULL widget column, or JSON that the converter maps to null, stops the whole fetch
          // with this exception.
          if (_tmpWidget == null) {
            throw new IllegalStateException("Expected NON-NULL 'com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget', but it was NULL.");
          }
          _item_1 = new DashboardWidgetDatabaseItem(_tmpId,_tmpDashboardId,_tmpWidget);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
