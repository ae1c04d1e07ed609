/*
 * Stores and reads three kinds of local settings rows (grid, dashboard and portfolio project list)
 * through Room on one shared RoomDatabase. Each insert runs a prebuilt EntityInsertionAdapter
 * inside a write transaction. Each query binds its key into a pooled RoomSQLiteQuery, reads at
 * most the first row and maps it back to an item or null. Every method takes a Continuation and
 * returns Object, the Java form of a Kotlin suspend function, with CoroutinesRoom.execute running
 * the Callable. The sort enums are stored as their names and parsed back by four switch helpers.
 */
package com.cytefen.android.repositories.localsettings;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytefen.android.apiclientprovider.dto.PortfolioProjectsData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalSettingsDao_Impl implements LocalSettingsDao {
  // Shared by every insert adapter and query; all transactions and cursors go through this one
  // database.
  public final RoomDatabase __db;

  // Each adapter is built once in the constructor and reused for every insert, so its INSERT
  // statement text is fixed for the DAO's lifetime.
  public final EntityInsertionAdapter<GridSettingsDatabaseItem> __insertionAdapterOfGridSettingsDatabaseItem;

  public final EntityInsertionAdapter<DashboardSettingsDatabaseItem> __insertionAdapterOfDashboardSettingsDatabaseItem;

  public final EntityInsertionAdapter<PortfolioProjectListSettingsDatabaseItem> __insertionAdapterOfPortfolioProjectListSettingsDatabaseItem;

  public LocalSettingsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGridSettingsDatabaseItem = new EntityInsertionAdapter<GridSettingsDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing key overwrites it instead of
        // failing, so repeated saves of the same settings act as an upsert.
        return "INSERT OR REPLACE INTO `grid_settings` (`id`,`type`,`lastViewMode`,`lastMobileViewFieldsToDisplay`,`activeFilterId`,`mobileViewIsInCompactMode`,`lastCardIsInCompactMode`,`lastCardLevel`,`lastCardPivotColumnId`,`lastCardCalculatedValueColumnId`,`lastCardCalculatedValueFunction`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final GridSettingsDatabaseItem value) {
        // Placeholder indexes are 1-based and must follow the column list order in createQuery;
        // moving a column in the SQL without renumbering these binds would store values in the
        // wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getType());
        stmt.bindLong(3, value.getLastViewMode());
        // This is the one nullable column in the grid insert, so a null field is bound explicitly
        // as SQL NULL rather than passed to bindString.
        if (value.getLastMobileViewFieldsToDisplay() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastMobileViewFieldsToDisplay());
        }
        stmt.bindLong(5, value.getActiveFilterId());
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as integers: true binds 1 and false
        // binds 0, matching the nonzero test used when reading.
        _tmp = value.getMobileViewIsInCompactMode() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getLastCardIsInCompactMode() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getLastCardLevel());
        stmt.bindLong(9, value.getLastCardPivotColumnId());
        stmt.bindLong(10, value.getLastCardCalculatedValueColumnId());
        stmt.bindLong(11, value.getLastCardCalculatedValueFunction());
      }
    };
    this.__insertionAdapterOfDashboardSettingsDatabaseItem = new EntityInsertionAdapter<DashboardSettingsDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_settings` (`id`,`lastViewMode`,`storedViewModePriorities`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DashboardSettingsDatabaseItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLastViewMode());
        // Written with no null branch, unlike column 4 of the grid insert, so the item's value
        // goes straight to bindString.
        stmt.bindString(3, value.getStoredViewModePriorities());
      }
    };
    this.__insertionAdapterOfPortfolioProjectListSettingsDatabaseItem = new EntityInsertionAdapter<PortfolioProjectListSettingsDatabaseItem>(__db) {
      @Override
      public String createQuery() {
        // Rows in this table are found again by appId text, and the two enum columns hold text
        // produced by the converter helpers.
        return "INSERT OR REPLACE INTO `portfolio_project_list_settings` (`appId`,`sortBy`,`sortOrder`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final PortfolioProjectListSettingsDatabaseItem value) {
        stmt.bindString(1, value.getAppId());
        // Example: SortBy.CREATED and SortOrder.DESC are stored as the text "CREATED" and "DESC",
        // which the query side turns back into the same constants.
        stmt.bindString(2, __SortBy_enumToString(value.getSortBy()));
        stmt.bindString(3, __SortOrder_enumToString(value.getSortOrder()));
      }
    };
  }

  @Override
  public Object insertGridItem(final GridSettingsDatabaseItem item,
      final Continuation<? super Unit> continuation) {
    // The true flag tells Room this work is a transaction; the Callable still opens its own
    // transaction around the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGridSettingsDatabaseItem.insert(item);
          // Marking success before the return lets endTransaction commit; if insert throws, this
          // is skipped and the finally block ends the transaction without committing.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertDashboardItem(final DashboardSettingsDatabaseItem item,
      final Continuation<? super Unit> continuation) {
    // Same transaction pattern as insertGridItem, applied to the dashboard adapter.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDashboardSettingsDatabaseItem.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertPortfolioProjectListItem(final PortfolioProjectListSettingsDatabaseItem item,
      final Continuation<? super Unit> continuation) {
    // Same pattern again for the portfolio adapter; an IllegalArgumentException from the enum
    // helpers during bind ends the transaction without a commit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPortfolioProjectListSettingsDatabaseItem.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryGridItem(final long id, final String type,
      final Continuation<? super GridSettingsDatabaseItem> continuation) {
    // Both id and type must match; a row with the right id but another type is not returned.
    final String _sql = "SELECT * FROM grid_settings WHERE id = ? AND type = ?";
    // Acquires a pooled statement sized for two arguments; it is bound here on the calling thread
    // and released in the Callable's finally block, so it must not be used after the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    // The cancellation signal lets a cancelled coroutine abort the running SQLite query instead of
    // waiting for it to finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A read-only query, so false tells Room not to wrap it in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GridSettingsDatabaseItem>() {
      @Override
      public GridSettingsDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order produced by SELECT * does not
          // matter, and a missing column throws instead of reading the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLastViewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewMode");
          final int _cursorIndexOfLastMobileViewFieldsToDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMobileViewFieldsToDisplay");
          final int _cursorIndexOfActiveFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeFilterId");
          final int _cursorIndexOfMobileViewIsInCompactMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileViewIsInCompactMode");
          final int _cursorIndexOfLastCardIsInCompactMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCardIsInCompactMode");
          final int _cursorIndexOfLastCardLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCardLevel");
          final int _cursorIndexOfLastCardPivotColumnId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCardPivotColumnId");
          final int _cursorIndexOfLastCardCalculatedValueColumnId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCardCalculatedValueColumnId");
          final int _cursorIndexOfLastCardCalculatedValueFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCardCalculatedValueFunction");
          final GridSettingsDatabaseItem _result;
          // Only the first row is used; with no matching row the method returns null rather than
          // throwing.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final int _tmpLastViewMode;
            _tmpLastViewMode = _cursor.getInt(_cursorIndexOfLastViewMode);
            final String _tmpLastMobileViewFieldsToDisplay;
            // Mirrors the insert: a NULL column becomes a null field, checked before getString is
            // called.
            if (_cursor.isNull(_cursorIndexOfLastMobileViewFieldsToDisplay)) {
              _tmpLastMobileViewFieldsToDisplay = null;
            } else {
              _tmpLastMobileViewFieldsToDisplay = _cursor.getString(_cursorIndexOfLastMobileViewFieldsToDisplay);
            }
            final long _tmpActiveFilterId;
            _tmpActiveFilterId = _cursor.getLong(_cursorIndexOfActiveFilterId);
            final boolean _tmpMobileViewIsInCompactMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMobileViewIsInCompactMode);
            // Any nonzero integer reads as true, so 1 gives true, 0 gives false, and a stray 2
            // would also give true.
            _tmpMobileViewIsInCompactMode = _tmp != 0;
            final boolean _tmpLastCardIsInCompactMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLastCardIsInCompactMode);
            _tmpLastCardIsInCompactMode = _tmp_1 != 0;
            final int _tmpLastCardLevel;
            _tmpLastCardLevel = _cursor.getInt(_cursorIndexOfLastCardLevel);
            final long _tmpLastCardPivotColumnId;
            _tmpLastCardPivotColumnId = _cursor.getLong(_cursorIndexOfLastCardPivotColumnId);
            final long _tmpLastCardCalculatedValueColumnId;
            _tmpLastCardCalculatedValueColumnId = _cursor.getLong(_cursorIndexOfLastCardCalculatedValueColumnId);
            final int _tmpLastCardCalculatedValueFunction;
            _tmpLastCardCalculatedValueFunction = _cursor.getInt(_cursorIndexOfLastCardCalculatedValueFunction);
            _result = new GridSettingsDatabaseItem(_tmpId,_tmpType,_tmpLastViewMode,_tmpLastMobileViewFieldsToDisplay,_tmpActiveFilterId,_tmpMobileViewIsInCompactMode,_tmpLastCardIsInCompactMode,_tmpLastCardLevel,_tmpLastCardPivotColumnId,_tmpLastCardCalculatedValueColumnId,_tmpLastCardCalculatedValueFunction);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and returning the statement to Room's pool in finally happens on
          // success, on an exception and on a cancelled query alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryDashboardItem(final long id,
      final Continuation<? super DashboardSettingsDatabaseItem> continuation) {
    // Dashboard rows are matched on id alone.
    final String _sql = "SELECT * FROM dashboard_settings WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DashboardSettingsDatabaseItem>() {
      @Override
      public DashboardSettingsDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLastViewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewMode");
          final int _cursorIndexOfStoredViewModePriorities = CursorUtil.getColumnIndexOrThrow(_cursor, "storedViewModePriorities");
          final DashboardSettingsDatabaseItem _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpLastViewMode;
            _tmpLastViewMode = _cursor.getInt(_cursorIndexOfLastViewMode);
            final String _tmpStoredViewModePriorities;
            // Read without an isNull check, unlike the nullable grid column.
            _tmpStoredViewModePriorities = _cursor.getString(_cursorIndexOfStoredViewModePriorities);
            _result = new DashboardSettingsDatabaseItem(_tmpId,_tmpLastViewMode,_tmpStoredViewModePriorities);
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

  @Override
  public Object queryPortfolioProjectListItem(final String appId,
      final Continuation<? super PortfolioProjectListSettingsDatabaseItem> continuation) {
    final String _sql = "SELECT * FROM portfolio_project_list_settings WHERE appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, appId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PortfolioProjectListSettingsDatabaseItem>() {
      @Override
      public PortfolioProjectListSettingsDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfSortBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sortBy");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final PortfolioProjectListSettingsDatabaseItem _result;
          if(_cursor.moveToFirst()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final PortfolioProjectsData.SortBy _tmpSortBy;
            // The stored text is parsed back to an enum; an unrecognised value such as "created"
            // in lower case throws IllegalArgumentException from the helper, and that error
            // reaches the caller instead of a null result.
            _tmpSortBy = __SortBy_stringToEnum(_cursor.getString(_cursorIndexOfSortBy));
            final PortfolioProjectsData.SortOrder _tmpSortOrder;
            _tmpSortOrder = __SortOrder_stringToEnum(_cursor.getString(_cursorIndexOfSortOrder));
            _result = new PortfolioProjectListSettingsDatabaseItem(_tmpAppId,_tmpSortBy,_tmpSortOrder);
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

  // Maps each SortBy constant to its exact name for storage; these strings must stay identical to
  // the cases in __SortBy_stringToEnum or saved rows can no longer be read.
  public final String __SortBy_enumToString(final PortfolioProjectsData.SortBy _value) {
    switch (_value) {
      case NAME:
      return "NAME";
      case CREATED:
      return "CREATED";
      case TYPE:
      return "TYPE";
      default:
      // Reached only if the enum gains a constant not listed here; a null argument fails earlier,
      // because a Java switch on a null enum throws NullPointerException.
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Same scheme for SortOrder: ASC and DESC are stored as those two words.
  public final String __SortOrder_enumToString(final PortfolioProjectsData.SortOrder _value) {
    switch (_value) {
      case ASC:
      return "ASC";
      case DESC:
      return "DESC";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive: "NAME" gives NAME, while "Name" falls to the default and
  // throws.
  public final PortfolioProjectsData.SortBy __SortBy_stringToEnum(final String _value) {
    switch (_value) {
      case "NAME":
      return PortfolioProjectsData.SortBy.NAME;
      case "CREATED":
      return PortfolioProjectsData.SortBy.CREATED;
      case "TYPE":
      return PortfolioProjectsData.SortBy.TYPE;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverse of __SortOrder_enumToString; a null string makes the switch throw NullPointerException
  // before any case is tested.
  public final PortfolioProjectsData.SortOrder __SortOrder_stringToEnum(final String _value) {
    switch (_value) {
      case "ASC":
      return PortfolioProjectsData.SortOrder.ASC;
      case "DESC":
      return PortfolioProjectsData.SortOrder.DESC;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Returns an empty list because no Room type converters are used; the enum columns are handled
  // by the helper methods above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
