/*
 * Stores and reads WorkAppsDatabaseItem rows in workapps_table through Room. Writes go through an
 * INSERT OR REPLACE adapter or a shared DELETE statement, each wrapped in a transaction and run on
 * Room's coroutine executor via CoroutinesRoom.execute. replaceAllWorkAppsItems runs the
 * interface's default body inside a suspending Room transaction. Reads either build an observable
 * Flow filtered by app type or run a one-shot lookup by id. Both readers map each cursor row to a
 * WorkAppsDatabaseItem column by column, converting appType with the two enum/string helpers at
 * the end; the insert adapter uses the same helpers, so stored and read values match.
 */
package com.cytefen.android.repositories.workapps;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytefen.android.apiclientprovider.dto.WorkAppData.AppType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class WorkAppsDao_Impl implements WorkAppsDao {
  /**
   * Database that every statement, transaction and Flow invalidation in this class runs against.
   */
  public final RoomDatabase __db;

  /**
   * Reused for every batch insert; it binds the thirteen columns of one entity per row in the
   * order of the INSERT column list.
   */
  public final EntityInsertionAdapter<WorkAppsDatabaseItem> __insertionAdapterOfWorkAppsDatabaseItem;

  /**
   * DELETE statement shared across deleteAll calls; callers must acquire it and then release it
   * again.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WorkAppsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkAppsDatabaseItem = new EntityInsertionAdapter<WorkAppsDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint overwrite the stored row
        // instead of failing the insert; placeholder n matches the n-th listed column, so bind
        // below must keep the same order.
        return "INSERT OR REPLACE INTO `workapps_table` (`id`,`name`,`appType`,`appLogo`,`appImage`,`appIcon`,`brandColor`,`description`,`directId`,`appOwnerEmail`,`appOwnerFirstName`,`appOwnerLastName`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkAppsDatabaseItem entity) {
        // id, appType and directId are bound with no null check, so they are treated as required;
        // every other column binds SQL NULL when its getter returns null.
        statement.bindString(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // The enum is stored by its name through __AppType_enumToString, e.g. PORTFOLIO is written
        // as the text "PORTFOLIO".
        statement.bindString(3, __AppType_enumToString(entity.getAppType()));
        if (entity.getAppLogo() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAppLogo());
        }
        if (entity.getAppImage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAppImage());
        }
        if (entity.getAppIcon() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAppIcon());
        }
        if (entity.getBrandColor() == null) {
          statement.bindNull(7);
        } else {
          // brandColor is widened to a long for binding; the readers take it back with getInt into
          // an Integer.
          statement.bindLong(7, entity.getBrandColor());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        statement.bindString(9, entity.getDirectId());
        if (entity.getAppOwnerEmail() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAppOwnerEmail());
        }
        if (entity.getAppOwnerFirstName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAppOwnerFirstName());
        }
        if (entity.getAppOwnerLastName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAppOwnerLastName());
        }
        if (entity.getUpdatedAt() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getUpdatedAt());
        }
      }
    };
    // Clears the whole table with no WHERE clause.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM workapps_table";
        return _query;
      }
    };
  }

  @Override
  public Object insertAllWorkAppsItems(final Collection<WorkAppsDatabaseItem> workAppsItems,
      final Continuation<? super Unit> $completion) {
    // true asks Room to run the callable on its transaction executor, away from the calling
    // coroutine's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // One explicit transaction covers the whole collection: if any row throws, endTransaction
        // runs without setTransactionSuccessful and the entire batch rolls back. An empty
        // collection commits with no change.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWorkAppsDatabaseItem.insert(workAppsItems);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to the shared pool even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceAllWorkAppsItems(final Collection<WorkAppsDatabaseItem> workAppsItems,
      final Continuation<? super Unit> $completion) {
    // Runs WorkAppsDao's default implementation of this method inside one suspending Room
    // transaction, so every DAO call it makes commits or rolls back as a unit.
    return RoomDatabaseKt.withTransaction(__db, (__cont) ->
      WorkAppsDao.super.replaceAllWorkAppsItems(workAppsItems, __cont), $completion);
  }

  @Override
  public Flow<List<WorkAppsDatabaseItem>> getWorkAppsWithTypeByNameAsc(final AppType... appType) {
    // One placeholder is added per requested type. For example, (PROJECT, BASIC) gives "SELECT *
    // FROM workapps_table WHERE appType IN (?,?) ORDER BY name ASC" with arguments "PROJECT" and
    // "BASIC".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM workapps_table WHERE appType IN (");
    final int _inputSize = appType.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The statement is bound once here. The Flow below re-runs this same bound query each time it
    // re-queries, so it must not be released after a single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (AppType _item : appType) {
      _statement.bindString(_argIndex, __AppType_enumToString(_item));
      _argIndex++;
    }
    // false means no transaction; the table list makes the Flow query again and emit a fresh list
    // whenever Room reports workapps_table as changed, for example after the inserts or deletes
    // above.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"workapps_table"}, new Callable<List<WorkAppsDatabaseItem>>() {
      @Override
      @NonNull
      public List<WorkAppsDatabaseItem> call() throws Exception {
        // Only the cursor is closed after each run. The statement stays alive for later re-queries
        // and is released in finalize.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, so the mapping does not depend on
          // SELECT * column order; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
          final int _cursorIndexOfAppLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "appLogo");
          final int _cursorIndexOfAppImage = CursorUtil.getColumnIndexOrThrow(_cursor, "appImage");
          final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "appIcon");
          final int _cursorIndexOfBrandColor = CursorUtil.getColumnIndexOrThrow(_cursor, "brandColor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDirectId = CursorUtil.getColumnIndexOrThrow(_cursor, "directId");
          final int _cursorIndexOfAppOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerEmail");
          final int _cursorIndexOfAppOwnerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerFirstName");
          final int _cursorIndexOfAppOwnerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerLastName");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          // Presized to the row count, so an empty result yields an empty list rather than null.
          final List<WorkAppsDatabaseItem> _result = new ArrayList<WorkAppsDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final AppType _tmpAppType;
            // The stored text is turned back into AppType; a value other than the three known
            // names throws IllegalArgumentException and fails the whole emission.
            _tmpAppType = __AppType_stringToEnum(_cursor.getString(_cursorIndexOfAppType));
            final String _tmpAppLogo;
            if (_cursor.isNull(_cursorIndexOfAppLogo)) {
              _tmpAppLogo = null;
            } else {
              _tmpAppLogo = _cursor.getString(_cursorIndexOfAppLogo);
            }
            final String _tmpAppImage;
            if (_cursor.isNull(_cursorIndexOfAppImage)) {
              _tmpAppImage = null;
            } else {
              _tmpAppImage = _cursor.getString(_cursorIndexOfAppImage);
            }
            final String _tmpAppIcon;
            if (_cursor.isNull(_cursorIndexOfAppIcon)) {
              _tmpAppIcon = null;
            } else {
              _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
            }
            final Integer _tmpBrandColor;
            if (_cursor.isNull(_cursorIndexOfBrandColor)) {
              _tmpBrandColor = null;
            } else {
              // Read as int; a stored value outside int range would not survive this read intact.
              _tmpBrandColor = _cursor.getInt(_cursorIndexOfBrandColor);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpDirectId;
            _tmpDirectId = _cursor.getString(_cursorIndexOfDirectId);
            final String _tmpAppOwnerEmail;
            if (_cursor.isNull(_cursorIndexOfAppOwnerEmail)) {
              _tmpAppOwnerEmail = null;
            } else {
              _tmpAppOwnerEmail = _cursor.getString(_cursorIndexOfAppOwnerEmail);
            }
            final String _tmpAppOwnerFirstName;
            if (_cursor.isNull(_cursorIndexOfAppOwnerFirstName)) {
              _tmpAppOwnerFirstName = null;
            } else {
              _tmpAppOwnerFirstName = _cursor.getString(_cursorIndexOfAppOwnerFirstName);
            }
            final String _tmpAppOwnerLastName;
            if (_cursor.isNull(_cursorIndexOfAppOwnerLastName)) {
              _tmpAppOwnerLastName = null;
            } else {
              _tmpAppOwnerLastName = _cursor.getString(_cursorIndexOfAppOwnerLastName);
            }
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            // Constructor argument order matches the table's column order; reordering the entity's
            // parameters requires changing this call.
            _result.add(new WorkAppsDatabaseItem(_tmpId,_tmpName,_tmpAppType,_tmpAppLogo,_tmpAppImage,_tmpAppIcon,_tmpBrandColor,_tmpDescription,_tmpDirectId,_tmpAppOwnerEmail,_tmpAppOwnerFirstName,_tmpAppOwnerLastName,_tmpUpdatedAt));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the bound query to Room's pool only when the callable itself is finalized, since
        // the Flow may reuse it until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object lookupInternal(final String id,
      final Continuation<? super List<WorkAppsDatabaseItem>> $completion) {
    // Returns a list rather than one item, so a missing id yields an empty list.
    final String _sql = "SELECT * FROM workapps_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // Lets cancelling the calling coroutine abort the running query through the cancellation
    // signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction, on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WorkAppsDatabaseItem>>() {
      @Override
      @NonNull
      public List<WorkAppsDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
          final int _cursorIndexOfAppLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "appLogo");
          final int _cursorIndexOfAppImage = CursorUtil.getColumnIndexOrThrow(_cursor, "appImage");
          final int _cursorIndexOfAppIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "appIcon");
          final int _cursorIndexOfBrandColor = CursorUtil.getColumnIndexOrThrow(_cursor, "brandColor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDirectId = CursorUtil.getColumnIndexOrThrow(_cursor, "directId");
          final int _cursorIndexOfAppOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerEmail");
          final int _cursorIndexOfAppOwnerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerFirstName");
          final int _cursorIndexOfAppOwnerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "appOwnerLastName");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final List<WorkAppsDatabaseItem> _result = new ArrayList<WorkAppsDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final AppType _tmpAppType;
            _tmpAppType = __AppType_stringToEnum(_cursor.getString(_cursorIndexOfAppType));
            final String _tmpAppLogo;
            if (_cursor.isNull(_cursorIndexOfAppLogo)) {
              _tmpAppLogo = null;
            } else {
              _tmpAppLogo = _cursor.getString(_cursorIndexOfAppLogo);
            }
            final String _tmpAppImage;
            if (_cursor.isNull(_cursorIndexOfAppImage)) {
              _tmpAppImage = null;
            } else {
              _tmpAppImage = _cursor.getString(_cursorIndexOfAppImage);
            }
            final String _tmpAppIcon;
            if (_cursor.isNull(_cursorIndexOfAppIcon)) {
              _tmpAppIcon = null;
            } else {
              _tmpAppIcon = _cursor.getString(_cursorIndexOfAppIcon);
            }
            final Integer _tmpBrandColor;
            if (_cursor.isNull(_cursorIndexOfBrandColor)) {
              _tmpBrandColor = null;
            } else {
              _tmpBrandColor = _cursor.getInt(_cursorIndexOfBrandColor);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpDirectId;
            _tmpDirectId = _cursor.getString(_cursorIndexOfDirectId);
            final String _tmpAppOwnerEmail;
            if (_cursor.isNull(_cursorIndexOfAppOwnerEmail)) {
              _tmpAppOwnerEmail = null;
            } else {
              _tmpAppOwnerEmail = _cursor.getString(_cursorIndexOfAppOwnerEmail);
            }
            final String _tmpAppOwnerFirstName;
            if (_cursor.isNull(_cursorIndexOfAppOwnerFirstName)) {
              _tmpAppOwnerFirstName = null;
            } else {
              _tmpAppOwnerFirstName = _cursor.getString(_cursorIndexOfAppOwnerFirstName);
            }
            final String _tmpAppOwnerLastName;
            if (_cursor.isNull(_cursorIndexOfAppOwnerLastName)) {
              _tmpAppOwnerLastName = null;
            } else {
              _tmpAppOwnerLastName = _cursor.getString(_cursorIndexOfAppOwnerLastName);
            }
            final Long _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _result.add(new WorkAppsDatabaseItem(_tmpId,_tmpName,_tmpAppType,_tmpAppLogo,_tmpAppImage,_tmpAppIcon,_tmpBrandColor,_tmpDescription,_tmpDirectId,_tmpAppOwnerEmail,_tmpAppOwnerFirstName,_tmpAppOwnerLastName,_tmpUpdatedAt));
          }
          return _result;
        } finally {
          _cursor.close();
          // This is a one-shot read, so the statement is released as soon as the cursor is closed,
          // even when mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * @return List of Converters required for this Dao
   */
  public static java.util.List<Class<?>> getRequiredConverters() {
    // AppType conversion is done by the two helpers below, so no separate converter classes are
    // needed.
    return Collections.emptyList();
  }

  /**
   * Maps each AppType constant to its exact name. The default branch is reached only by a constant
   * not listed here, which then cannot be stored.
   */
  public final String __AppType_enumToString(@NonNull final AppType _value) {
    switch (_value) {
      case PROJECT:
        return "PROJECT";
      case PORTFOLIO:
        return "PORTFOLIO";
      case BASIC:
        return "BASIC";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Exact, case-sensitive match: "PROJECT" maps back, but "project" or an empty string throws
   * IllegalArgumentException.
   */
  public final AppType __AppType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PROJECT":
        return AppType.PROJECT;
      case "PORTFOLIO":
        return AppType.PORTFOLIO;
      case "BASIC":
        return AppType.BASIC;
      default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
