/*
 * Implements HomeDao over one RoomDatabase. It reads and writes rows of the SQLite table
 * home_table, where each row holds an item's id, type, workspace, parent, access level,
 * permissions and the favorite, readOnly, localItem and availableOffline flags. The constructor
 * builds two insert adapters, eight partial-update adapters matched on id plus type, and five
 * reusable fixed statements, which the suspend methods run through CoroutinesRoom.execute.
 * Full-row reads all decode through __entityHomeDatabaseItem, and the Flow queries observe
 * home_table so they re-run after writes to it. Permissions are stored as JSON through one lazily
 * fetched PermissionListTypeConverter that binders and readers share.
 */
package com.cytefen.android.repositories.home;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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

public final class HomeDao_Impl implements HomeDao {
  /**
   * Database every adapter, statement, query and transaction in this class goes through; it also
   * supplies the permission type converter.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter whose SQL is INSERT OR IGNORE, so on a uniqueness conflict the existing row
   * stays untouched and nothing is written; only tryInsertHomeItem uses it.
   */
  public final EntityInsertionAdapter<HomeDatabaseItem> __insertionAdapterOfHomeDatabaseItem;

  /**
   * Insert adapter whose SQL is INSERT OR REPLACE, so on a uniqueness conflict the old row is
   * deleted and the full new row is written; insertHomeItem and insertAllHomeItems use it.
   */
  public final EntityInsertionAdapter<HomeDatabaseItem> __insertionAdapterOfHomeDatabaseItem_1;

  /**
   * Cached converter, filled on first use by __permissionListTypeConverter(); read it through that
   * method, never directly, because it stays null until then.
   */
  public PermissionListTypeConverter __permissionListTypeConverter;

  /**
   * Update adapter that rewrites only the favorite column of the row matched by id and type.
   */
  public final EntityDeletionOrUpdateAdapter<HomeDatabaseItemDoFavorite> __updateAdapterOfHomeDatabaseItemDoFavoriteAsHomeDatabaseItem;

  /**
   * Update adapter for favorite data: sets typeOrder, favorite, accessLevel, name and permalink on
   * the row matched by id and type, leaving parent, workspace and permissions as they were.
   */
  public final EntityDeletionOrUpdateAdapter<HomeFavoriteUpdateDatabaseItem> __updateAdapterOfHomeFavoriteUpdateDatabaseItemAsHomeDatabaseItem;

  /**
   * Update adapter for folder data: sets typeOrder, parent, accessLevel, permissions, name,
   * permalink and workspaceId; favorite, localItem, readOnly and availableOffline are left alone.
   */
  public final EntityDeletionOrUpdateAdapter<HomeFolderUpdateDatabaseItem> __updateAdapterOfHomeFolderUpdateDatabaseItemAsHomeDatabaseItem;

  /**
   * Update adapter for workspace data: like the folder one but without the two parent columns.
   */
  public final EntityDeletionOrUpdateAdapter<HomeWorkspaceUpdateDatabaseItem> __updateAdapterOfHomeWorkspaceUpdateDatabaseItemAsHomeDatabaseItem;

  /**
   * Update adapter for workspace item data; it writes the same ten columns as the folder adapter.
   */
  public final EntityDeletionOrUpdateAdapter<HomeWorkspaceItemsUpdateDatabaseItem> __updateAdapterOfHomeWorkspaceItemsUpdateDatabaseItemAsHomeDatabaseItem;

  /**
   * Update adapter for navigation data: like the folder one but without the permissions column.
   */
  public final EntityDeletionOrUpdateAdapter<HomeNavigationUpdateDatabaseItem> __updateAdapterOfHomeNavigationUpdateDatabaseItemAsHomeDatabaseItem;

  /**
   * Update adapter that rewrites only the name column.
   */
  public final EntityDeletionOrUpdateAdapter<HomeDatabaseItemName> __updateAdapterOfHomeDatabaseItemNameAsHomeDatabaseItem;

  /**
   * Update adapter that rewrites only the availableOffline column; used for both single and batch
   * updates.
   */
  public final EntityDeletionOrUpdateAdapter<HomeDataItemOffline> __updateAdapterOfHomeDataItemOfflineAsHomeDatabaseItem;

  /**
   * Reusable delete of one row matched by id and type.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteItemInternal;

  /**
   * Reusable delete of every row whose id matches, whatever its type.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteWorkspace;

  /**
   * Reusable delete of every row whose parentType is 'user'; it takes no arguments.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllNonlocal;

  /**
   * Reusable delete of the rows under one parentId whose parentType is 'user'.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteNonLocalChildItems;

  /**
   * Reusable update that reassigns rows whose parentId is '0' or 'undefined' to parent '-1' of
   * type 'folder'.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateLocalItemParentForNewHomeAPIs;

  /**
   * Builds every adapter and statement up front; each one only stores its SQL and binding logic,
   * and no SQL runs until a DAO method uses them. The converter is not fetched here but on first
   * bind or read.
   */
  public HomeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeDatabaseItem = new EntityInsertionAdapter<HomeDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The fifteen placeholders follow the column list in order, and bind() below fills
        // positions 1 to 15 in that same order; adding a column means changing both together.
        return "INSERT OR IGNORE INTO `home_table` (`id`,`type`,`workspaceId`,`accessLevel`,`permissions`,`typeOrder`,`localItem`,`parentId`,`parentType`,`favorite`,`readOnly`,`name`,`permalink`,`formQueryParams`,`availableOffline`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeDatabaseItem entity) {
        // id and type are bound with no null check, so callers must supply both, and they must be
        // non-null for the row to be found later by the id-and-type lookups.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getWorkspaceId());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessLevel());
        }
        // Permissions are turned into one JSON string by the shared converter; a null list is
        // stored as SQL NULL and not as an empty JSON array, and the reader turns NULL back into
        // null.
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
        statement.bindLong(6, entity.getTypeOrder());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the reader maps any
        // non-zero value back to true.
        final int _tmp7 = entity.getLocalItem() ? 1 : 0;
        statement.bindLong(7, _tmp7);
        if (entity.getParentId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParentId());
        }
        if (entity.getParentType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getParentType());
        }
        // favorite is a nullable Boolean with three stored states: 1, 0 and NULL. NULL sorts after
        // 0 under favorite DESC and never matches favorite = 1.
        final Integer _tmp10 = entity.getFavorite() == null ? null : (entity.getFavorite() ? 1 : 0);
        if (_tmp10 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp10);
        }
        final int _tmp11 = entity.getReadOnly() ? 1 : 0;
        statement.bindLong(11, _tmp11);
        if (entity.getName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getPermalink());
        }
        if (entity.getFormQueryParams() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFormQueryParams());
        }
        final int _tmp15 = entity.getAvailableOffline() ? 1 : 0;
        statement.bindLong(15, _tmp15);
      }
    };
    this.__insertionAdapterOfHomeDatabaseItem_1 = new EntityInsertionAdapter<HomeDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same columns and binding order as the ignore adapter; only the conflict clause differs,
        // so both bind methods must be kept in step.
        return "INSERT OR REPLACE INTO `home_table` (`id`,`type`,`workspaceId`,`accessLevel`,`permissions`,`typeOrder`,`localItem`,`parentId`,`parentType`,`favorite`,`readOnly`,`name`,`permalink`,`formQueryParams`,`availableOffline`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getWorkspaceId());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessLevel());
        }
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
        statement.bindLong(6, entity.getTypeOrder());
        final int _tmp7 = entity.getLocalItem() ? 1 : 0;
        statement.bindLong(7, _tmp7);
        if (entity.getParentId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getParentId());
        }
        if (entity.getParentType() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getParentType());
        }
        final Integer _tmp10 = entity.getFavorite() == null ? null : (entity.getFavorite() ? 1 : 0);
        if (_tmp10 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp10);
        }
        final int _tmp11 = entity.getReadOnly() ? 1 : 0;
        statement.bindLong(11, _tmp11);
        if (entity.getName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getPermalink());
        }
        if (entity.getFormQueryParams() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFormQueryParams());
        }
        final int _tmp15 = entity.getAvailableOffline() ? 1 : 0;
        statement.bindLong(15, _tmp15);
      }
    };
    this.__updateAdapterOfHomeDatabaseItemDoFavoriteAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeDatabaseItemDoFavorite>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // id and type are SET to the same values the WHERE clause matches on, so they never
        // change; a row with no match is left as is and no row is inserted.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`favorite` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeDatabaseItemDoFavorite entity) {
        // Positions 1 to 3 fill the SET list and 4 and 5 repeat id and type for the WHERE clause;
        // here favorite is a plain boolean, so this path always writes 0 or 1 and never NULL.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        final int _tmp3 = entity.getFavorite() ? 1 : 0;
        statement.bindLong(3, _tmp3);
        statement.bindString(4, entity.getId());
        statement.bindString(5, entity.getType());
      }
    };
    this.__updateAdapterOfHomeFavoriteUpdateDatabaseItemAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeFavoriteUpdateDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement with an exception, which
        // then rolls back the caller's transaction because setTransactionSuccessful is never
        // reached.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`typeOrder` = ?,`favorite` = ?,`accessLevel` = ?,`name` = ?,`permalink` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeFavoriteUpdateDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getTypeOrder());
        final int _tmp4 = entity.getFavorite() ? 1 : 0;
        statement.bindLong(4, _tmp4);
        if (entity.getAccessLevel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAccessLevel());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPermalink());
        }
        statement.bindString(8, entity.getId());
        statement.bindString(9, entity.getType());
      }
    };
    this.__updateAdapterOfHomeFolderUpdateDatabaseItemAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeFolderUpdateDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Ten SET columns, then id and type again at positions 11 and 12 for the WHERE clause.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`typeOrder` = ?,`parentType` = ?,`parentId` = ?,`accessLevel` = ?,`permissions` = ?,`name` = ?,`permalink` = ?,`workspaceId` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeFolderUpdateDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getTypeOrder());
        if (entity.getParentType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParentType());
        }
        if (entity.getParentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParentId());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAccessLevel());
        }
        // Same JSON encoding as the insert path, so an update with null permissions clears the
        // stored list to NULL instead of keeping the old one.
        final String _tmp7 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp7 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp7);
        }
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPermalink());
        }
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getWorkspaceId());
        }
        statement.bindString(11, entity.getId());
        statement.bindString(12, entity.getType());
      }
    };
    this.__updateAdapterOfHomeWorkspaceUpdateDatabaseItemAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeWorkspaceUpdateDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Eight SET columns with no parentType or parentId, so a workspace update keeps whatever
        // parent the row already had.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`typeOrder` = ?,`accessLevel` = ?,`permissions` = ?,`name` = ?,`permalink` = ?,`workspaceId` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeWorkspaceUpdateDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getTypeOrder());
        if (entity.getAccessLevel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getAccessLevel());
        }
        final String _tmp5 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp5 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp5);
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPermalink());
        }
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getWorkspaceId());
        }
        statement.bindString(9, entity.getId());
        statement.bindString(10, entity.getType());
      }
    };
    this.__updateAdapterOfHomeWorkspaceItemsUpdateDatabaseItemAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeWorkspaceItemsUpdateDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same ten columns and positions as the folder update statement.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`typeOrder` = ?,`parentType` = ?,`parentId` = ?,`accessLevel` = ?,`permissions` = ?,`name` = ?,`permalink` = ?,`workspaceId` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeWorkspaceItemsUpdateDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getTypeOrder());
        if (entity.getParentType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParentType());
        }
        if (entity.getParentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParentId());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAccessLevel());
        }
        final String _tmp7 = entity.getPermissions() == null ? null : __permissionListTypeConverter().toJson(entity.getPermissions());
        if (_tmp7 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp7);
        }
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPermalink());
        }
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getWorkspaceId());
        }
        statement.bindString(11, entity.getId());
        statement.bindString(12, entity.getType());
      }
    };
    this.__updateAdapterOfHomeNavigationUpdateDatabaseItemAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeNavigationUpdateDatabaseItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nine SET columns: permissions is left out, so navigation updates keep the stored
        // permission list.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`typeOrder` = ?,`parentType` = ?,`parentId` = ?,`accessLevel` = ?,`name` = ?,`permalink` = ?,`workspaceId` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeNavigationUpdateDatabaseItem entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindLong(3, entity.getTypeOrder());
        if (entity.getParentType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParentType());
        }
        if (entity.getParentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParentId());
        }
        if (entity.getAccessLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAccessLevel());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        if (entity.getPermalink() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPermalink());
        }
        if (entity.getWorkspaceId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getWorkspaceId());
        }
        statement.bindString(10, entity.getId());
        statement.bindString(11, entity.getType());
      }
    };
    this.__updateAdapterOfHomeDatabaseItemNameAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeDatabaseItemName>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only name changes; id and type are written back unchanged.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`name` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeDatabaseItemName entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        // name is bound with no null check here, unlike the other binders, so this entity's name
        // must be non-null.
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getId());
        statement.bindString(5, entity.getType());
      }
    };
    this.__updateAdapterOfHomeDataItemOfflineAsHomeDatabaseItem = new EntityDeletionOrUpdateAdapter<HomeDataItemOffline>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only availableOffline changes, stored as 1 or 0.
        return "UPDATE OR ABORT `home_table` SET `id` = ?,`type` = ?,`availableOffline` = ? WHERE `id` = ? AND `type` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final HomeDataItemOffline entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getType());
        final int _tmp3 = entity.getAvailableOffline() ? 1 : 0;
        statement.bindLong(3, _tmp3);
        statement.bindString(4, entity.getId());
        statement.bindString(5, entity.getType());
      }
    };
    this.__preparedStmtOfDeleteItemInternal = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes at most the rows that match both id and type, so another item that shares the id
        // under a different type is kept.
        final String _query = "DELETE FROM home_table WHERE home_table.id = ? AND home_table.type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWorkspace = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on id only, so any row with this id goes, not just the workspace row; items
        // inside the workspace remain unless deleteChildItemsFromWorkspaces removes them.
        final String _query = "DELETE FROM home_table WHERE home_table.id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNonlocal = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes by parentType alone, so every row with parentType 'user', under any parentId, is
        // removed in one statement.
        final String _query = "DELETE FROM home_table WHERE home_table.parentType = 'user'";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonLocalChildItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Narrower form of the statement above: only 'user'-parented rows under the given
        // parentId.
        final String _query = "DELETE FROM home_table WHERE home_table.parentId = ? AND home_table.parentType = 'user'";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLocalItemParentForNewHomeAPIs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Running it again changes nothing, since rewritten rows no longer have parentId '0' or
        // 'undefined'.
        final String _query = "UPDATE home_table SET parentType = 'folder', parentId = '-1' WHERE parentId = '0' OR parentId = 'undefined'";
        return _query;
      }
    };
  }

  /**
   * Turns the cursor's current row into a HomeDatabaseItem and does not move the cursor. It looks
   * columns up by name, so it works for any SELECT * on home_table whatever the column order.
   */
  private HomeDatabaseItem __entityHomeDatabaseItem(@NonNull final Cursor _cursor) {
    // getColumnIndexOrThrow fails at once if a column is missing from the result, so this method
    // must only be fed full-row queries.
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
    final String _tmpId;
    // id and type are read without a NULL check because the binders always write them.
    _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpType;
    _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpWorkspaceId;
    if (_cursor.isNull(_cursorIndexOfWorkspaceId)) {
      _tmpWorkspaceId = null;
    } else {
      _tmpWorkspaceId = _cursor.getString(_cursorIndexOfWorkspaceId);
    }
    final String _tmpAccessLevel;
    if (_cursor.isNull(_cursorIndexOfAccessLevel)) {
      _tmpAccessLevel = null;
    } else {
      _tmpAccessLevel = _cursor.getString(_cursorIndexOfAccessLevel);
    }
    final List<AuthZPermission> _tmpPermissions;
    if (_cursor.isNull(_cursorIndexOfPermissions)) {
      _tmpPermissions = null;
    } else {
      // Decodes the JSON written by the binders; a NULL column gives a null list, not an empty
      // one.
      _tmpPermissions = __permissionListTypeConverter().fromJson(_cursor.getString(_cursorIndexOfPermissions));
    }
    final int _tmpTypeOrder = _cursor.getInt(_cursorIndexOfTypeOrder);
    // Any non-zero integer counts as true, matching the 1 or 0 the binders write.
    final boolean _tmpLocalItem = _cursor.getInt(_cursorIndexOfLocalItem) != 0;
    final String _tmpParentId;
    if (_cursor.isNull(_cursorIndexOfParentId)) {
      _tmpParentId = null;
    } else {
      _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
    }
    final String _tmpParentType;
    if (_cursor.isNull(_cursorIndexOfParentType)) {
      _tmpParentType = null;
    } else {
      _tmpParentType = _cursor.getString(_cursorIndexOfParentType);
    }
    final Boolean _tmpFavorite;
    if (_cursor.isNull(_cursorIndexOfFavorite)) {
      _tmpFavorite = null;
    } else {
      // The isNull check keeps the three states: NULL becomes null, 0 becomes false and any other
      // value becomes true.
      _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite) != 0;
    }
    final boolean _tmpReadOnly = _cursor.getInt(_cursorIndexOfReadOnly) != 0;
    final String _tmpName;
    if (_cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _cursor.getString(_cursorIndexOfName);
    }
    final String _tmpPermalink;
    if (_cursor.isNull(_cursorIndexOfPermalink)) {
      _tmpPermalink = null;
    } else {
      _tmpPermalink = _cursor.getString(_cursorIndexOfPermalink);
    }
    final String _tmpFormQueryParams;
    if (_cursor.isNull(_cursorIndexOfFormQueryParams)) {
      _tmpFormQueryParams = null;
    } else {
      _tmpFormQueryParams = _cursor.getString(_cursorIndexOfFormQueryParams);
    }
    final boolean _tmpAvailableOffline = _cursor.getInt(_cursorIndexOfAvailableOffline) != 0;
    // Constructor arguments follow the table's column order; they must stay in step with the
    // HomeDatabaseItem constructor.
    return new HomeDatabaseItem(_tmpId,_tmpType,_tmpWorkspaceId,_tmpAccessLevel,_tmpPermissions,_tmpTypeOrder,_tmpLocalItem,_tmpParentId,_tmpParentType,_tmpFavorite,_tmpReadOnly,_tmpName,_tmpPermalink,_tmpFormQueryParams,_tmpAvailableOffline);
  }

  /**
   * Suspends and returns every row matching id and type as a list, which is empty when nothing
   * matches; it reads once and does not observe later changes.
   */
  @Override
  public Object lookupInternal(final String id, final String type, final Continuation<? super List<HomeDatabaseItem>> $completion) {
    final String _sql = "SELECT * FROM home_table WHERE home_table.id = ? AND home_table.type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    _argIndex++;
    _statement.bindString(_argIndex, type);
    _argIndex++;
    // The cancellation signal lets Room stop the running query if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction: the read runs on Room's query executor and the caller resumes
    // with the list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        // The cursor's row count is used only as the list's starting capacity.
        final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityHomeDatabaseItem(_cursor));
        }
        return _result;
        } finally {
          _cursor.close();
          // This one-shot query releases its statement as soon as the read ends, unlike the Flow
          // queries below, which must keep theirs for re-runs.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the first row matching id and type, or null when there is none, and
   * emits again each time home_table is invalidated.
   */
  @Override
  public Flow<HomeDatabaseItem> lookupFlowInternal(final String id, final String type) {
    final String _sql = "SELECT * FROM home_table WHERE home_table.id = ? AND home_table.type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    _argIndex++;
    _statement.bindString(_argIndex, type);
    _argIndex++;
    // Room re-runs the callable whenever home_table changes, so the same bound statement is used
    // again and again for this flow's lifetime.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<HomeDatabaseItem>() {
      @Override
      @Nullable
      public HomeDatabaseItem call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final HomeDatabaseItem _result;
          // Only the first row is used, so if several rows matched, the rest would be dropped.
          if (_cursor.moveToFirst()) {
            _result = __entityHomeDatabaseItem(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the callable is garbage-collected, because the flow
      // may run the query many times; releasing it after one run would break later emissions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every row whose type is in matchTypes, re-running on each change to home_table.
   * Favorites come first, then items are sorted by name without case.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getItemsFlowByNameAsc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    // The size is read once and drives both the placeholder count and the argument count, so
    // matchTypes must not change size while this runs; the bound values are fixed when the flow is
    // built.
    final int _inputSizeMatchTypes = matchTypes.size();
    // Writes one ? per element, separated by commas; for three types the clause becomes IN
    // (?,?,?). With an empty collection it becomes IN (), which SQLite accepts and which matches
    // no row, so the flow emits empty lists.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    // SQLite treats NULL as the lowest value, so favorite DESC orders rows 1, then 0, then NULL.
    // NOCASE folds ASCII letters only, so "apple", "Banana", "cherry" sort in that order whatever
    // their case.
    _stringBuilder.append(") ORDER BY favorite DESC, name COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    // No fixed parameters here, so the argument count is just the number of placeholders.
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same filter as getItemsFlowByNameAsc, but names run Z to A within each favorite group;
   * favorites still come first.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getItemsFlowByNameDesc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    _stringBuilder.append(") ORDER BY favorite DESC, name COLLATE NOCASE DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same SQL and binding as getItemsFlowByNameAsc; the two methods return identical results.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> legacyGetItemsFlowByNameAsc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    _stringBuilder.append(") ORDER BY favorite DESC, name COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same SQL and binding as getItemsFlowByNameDesc.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> legacyGetItemsFlowByNameDesc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    _stringBuilder.append(") ORDER BY favorite DESC, name COLLATE NOCASE DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Emits the rows of the given types that sit directly under one parent, matched by parentId and
   * parentType, ordered favorites first and then by name A to Z.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getChildItemsFlowByNameAsc(final long parentId, final String parentType, final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    // The parent placeholders come after the IN list, so their argument positions depend on how
    // many types are passed.
    _stringBuilder.append(") AND parentId = ? AND parentType = ? ORDER BY favorite DESC, name COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    // Example: three match types give five arguments; the types take positions 1 to 3, parentId
    // position 4 and parentType position 5.
    final int _argCount = 2 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    // parentId arrives as a long and is bound as an integer, while the write paths bind the
    // parentId column as a string.
    _statement.bindLong(_argIndex, parentId);
    _argIndex++;
    _statement.bindString(_argIndex, parentType);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same as getChildItemsFlowByNameAsc, but names run Z to A within each favorite group.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getChildItemsFlowByNameDesc(final long parentId, final String parentType, final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    _stringBuilder.append(") AND parentId = ? AND parentType = ? ORDER BY favorite DESC, name COLLATE NOCASE DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    _statement.bindLong(_argIndex, parentId);
    _argIndex++;
    _statement.bindString(_argIndex, parentType);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Emits every row whose type is 'workspace', favorites first and then by name A to Z; it takes
   * no arguments, so the statement is acquired with zero.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getWorkspacesFlowByNameAsc() {
    final String _sql = "SELECT * FROM home_table WHERE home_table.type = 'workspace' ORDER BY favorite DESC, name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same as getWorkspacesFlowByNameAsc with names descending.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getWorkspacesFlowByNameDesc() {
    final String _sql = "SELECT * FROM home_table WHERE home_table.type = 'workspace' ORDER BY favorite DESC, name COLLATE NOCASE DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Emits only rows of the given types whose favorite is 1; rows with favorite 0 or NULL are left
   * out, so sorting is by name alone.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getFavoritesFlowByNameAsc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    // The equality test fails for NULL as well as 0, so unfavorited and never-set rows are treated
    // the same.
    _stringBuilder.append(") AND home_table.favorite = 1 ORDER BY name COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Same favorites filter, with names running Z to A.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getFavoritesFlowByNameDesc(final Collection<String> matchTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM home_table WHERE home_table.type IN (");
    final int _inputSizeMatchTypes = matchTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMatchTypes);
    _stringBuilder.append(") AND home_table.favorite = 1 ORDER BY name COLLATE NOCASE DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSizeMatchTypes;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : matchTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Suspends and returns the total number of rows in home_table.
   */
  @Override
  public Object getRowCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM home_table";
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
        // COUNT(*) always gives exactly one non-null row, so the result is the count, 0 for an
        // empty table.
        if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            _result = null;
          } else {
            _result = _cursor.getInt(0);
          }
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

  /**
   * Blocking read of every row with availableOffline = 1 in table order; it runs on the calling
   * thread, which must not be the main thread if Room's main-thread check is on.
   */
  @Override
  public List<HomeDatabaseItem> getOfflineItemList() {
    final String _sql = "SELECT * FROM home_table WHERE home_table.availableOffline = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    // Room checks the calling context against any suspending transaction before this blocking read
    // touches the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityHomeDatabaseItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released with the cursor because this read runs only once.
      _statement.release();
    }
  }

  /**
   * Flow form of the offline rows, sorted by name without case and re-emitted on each change to
   * home_table.
   */
  @Override
  public Flow<List<HomeDatabaseItem>> getOfflineItemsByNameAsc() {
    final String _sql = "SELECT * FROM home_table WHERE home_table.availableOffline = 1 ORDER BY name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"home_table"}, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityHomeDatabaseItem(_cursor));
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

  /**
   * Suspends and returns the stored availableOffline value (1 or 0) for a row with this id, or
   * null when no row has it.
   */
  @Override
  public Object isAvailableOffline(final String id, final Continuation<? super Integer> $completion) {
    // The filter is on id only, so if several types share an id, the value comes from whichever
    // matching row SQLite returns first.
    final String _sql = "SELECT availableOffline FROM home_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final Integer _result;
        if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            _result = null;
          } else {
            _result = _cursor.getInt(0);
          }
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

  /**
   * Suspends and returns the rows under parentId whose parentType is 'user'; these are exactly the
   * rows deleteNonLocalChildItems would remove for the same parentId.
   */
  @Override
  public Object getNonLocalChildItems(final String parentId, final Continuation<? super List<HomeDatabaseItem>> $completion) {
    final String _sql = "SELECT * FROM home_table WHERE home_table.parentId = ? AND home_table.parentType = 'user'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, parentId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<HomeDatabaseItem>>() {
      @Override
      @Nullable
      public List<HomeDatabaseItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
        final List<HomeDatabaseItem> _result = new ArrayList<HomeDatabaseItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          _result.add(__entityHomeDatabaseItem(_cursor));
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
   * Suspends and returns the id of every row whose type is 'workspace', in table order.
   */
  @Override
  public Object getWorkspaceIds(final Continuation<? super List<String>> $completion) {
    final String _sql = "Select id FROM home_table WHERE type = 'workspace'";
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
          // Column 0 is the only selected column, id.
          _result.add(_cursor.getString(0));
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
   * Same as getWorkspaceIds but limited to workspaces whose accessLevel is exactly 'NO_ACCESS';
   * rows with a NULL accessLevel are not included.
   */
  @Override
  public Object getInaccessibleWorkspaceIds(final Continuation<? super List<String>> $completion) {
    final String _sql = "Select id FROM home_table WHERE type = 'workspace' AND accessLevel = 'NO_ACCESS'";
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
          _result.add(_cursor.getString(0));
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
   * Inserts the item only if it does not clash with an existing row and suspends until written.
   */
  @Override
  public Object tryInsertHomeItem(final HomeDatabaseItem item,
      final Continuation<? super Long> $completion) {
    // true sends the work to Room's transaction executor; the explicit begin and end below wrap
    // the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row's rowid, or -1 when OR IGNORE skipped the insert because of a
          // conflict, so callers can tell a new row from an existing one.
          final Long _result = __insertionAdapterOfHomeDatabaseItem.insertAndReturnId(item);
          // Marking success before endTransaction makes it commit; if the insert throws, this line
          // is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts or fully replaces one row; on conflict every column is overwritten, including favorite
   * and availableOffline.
   */
  @Override
  public Object insertHomeItem(final HomeDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfHomeDatabaseItem_1.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts or replaces every item in one transaction, so either all are written or, if one fails,
   * none are.
   */
  @Override
  public Object insertAllHomeItems(final Collection<HomeDatabaseItem> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter reuses one compiled statement and binds each item in turn; an empty
          // collection commits an empty transaction.
          __insertionAdapterOfHomeDatabaseItem_1.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets favorite on the row matched by id and type inside its own transaction; a missing row is
   * not an error and nothing is written.
   */
  @Override
  public Object updateFavorite(final HomeDatabaseItemDoFavorite update, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which is discarded here.
          __updateAdapterOfHomeDatabaseItemDoFavoriteAsHomeDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Applies the favorite-data column set to the matching row in one transaction.
   */
  @Override
  public Object updateHomeItemFromFavoriteData(final HomeFavoriteUpdateDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeFavoriteUpdateDatabaseItemAsHomeDatabaseItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Applies the folder-data column set, including parent and permissions, to the matching row.
   */
  @Override
  public Object updateHomeItemFromFolderData(final HomeFolderUpdateDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeFolderUpdateDatabaseItemAsHomeDatabaseItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Applies the workspace-data column set, keeping the row's parent.
   */
  @Override
  public Object updateHomeItemFromWorkspaceData(final HomeWorkspaceUpdateDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeWorkspaceUpdateDatabaseItemAsHomeDatabaseItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Applies the workspace-item column set to the matching row.
   */
  @Override
  public Object updateHomeItemFromWorkspaceItemsData(final HomeWorkspaceItemsUpdateDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeWorkspaceItemsUpdateDatabaseItemAsHomeDatabaseItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Applies the navigation column set, keeping the row's permissions.
   */
  @Override
  public Object updateHomeItemFromNavigationItemsData(final HomeNavigationUpdateDatabaseItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeNavigationUpdateDatabaseItemAsHomeDatabaseItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets only the name of the row matched by id and type.
   */
  @Override
  public Object updateName(final HomeDatabaseItemName update, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeDatabaseItemNameAsHomeDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets availableOffline on one row in its own transaction.
   */
  @Override
  public Object updateAvailableOffline(final HomeDataItemOffline update, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfHomeDataItemOfflineAsHomeDatabaseItem.handle(update);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Batch form: every item is updated in one transaction, so a failure on any item rolls back all
   * of them.
   */
  @Override
  public Object updateAvailableOffline(final Collection<HomeDataItemOffline> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the update once per item with the same compiled statement.
          __updateAdapterOfHomeDataItemOfflineAsHomeDatabaseItem.handleMultiple(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the row matched by id and type using the shared statement, inside a transaction.
   */
  @Override
  public Object deleteItemInternal(final String id, final String type, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement; arguments are bound before the
        // transaction starts.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemInternal.acquire();
        _stmt.bindString(1, id);
        _stmt.bindString(2, type);
        // The outer try makes sure the statement is released even when the transaction throws.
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
          // Releasing returns the statement for reuse; skipping it would keep it reserved and
          // force a new compile on the next call.
          __preparedStmtOfDeleteItemInternal.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes all rows carrying this id, using the same acquire, bind, transaction and release order
   * as deleteItemInternal.
   */
  @Override
  public Object deleteWorkspace(final String workspaceId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWorkspace.acquire();
        _stmt.bindString(1, workspaceId);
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
          __preparedStmtOfDeleteWorkspace.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes every row whose parentType is 'user'; nothing is bound because the statement has no
   * parameters.
   */
  @Override
  public Object deleteAllNonlocal(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNonlocal.acquire();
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
          __preparedStmtOfDeleteAllNonlocal.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes the 'user'-parented rows under one parentId.
   */
  @Override
  public Object deleteNonLocalChildItems(final String parentId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonLocalChildItems.acquire();
        _stmt.bindString(1, parentId);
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
          __preparedStmtOfDeleteNonLocalChildItems.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Runs the parent-reassignment statement once in a transaction; calling it more than once is
   * harmless because matched rows no longer match.
   */
  @Override
  public Object updateLocalItemParentForNewHomeAPIs(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocalItemParentForNewHomeAPIs.acquire();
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
          __preparedStmtOfUpdateLocalItemParentForNewHomeAPIs.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Deletes every non-workspace row whose workspaceId is in the list and returns how many rows
   * were removed.
   */
  @Override
  public Object deleteChildItemsFromWorkspaces(final List<String> workspaceIds, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM home_table WHERE home_table.workspaceId IN (");
        final int _inputSizeWorkspaceIds = workspaceIds.size();
        // The statement is built fresh for each call because the number of placeholders follows
        // the list size; for two ids the clause is IN (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeWorkspaceIds);
        // Excluding type 'workspace' keeps the workspace rows themselves; only their contents go.
        _stringBuilder.append(") AND home_table.type != 'workspace'");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call and not shared, since its SQL text changes with the argument
        // count.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : workspaceIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete reports the number of rows removed; an empty id list gives IN (),
          // which matches nothing, so the result is 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the rows with the listed ids that sit under parentId; rows with those ids under other
   * parents are kept.
   */
  @Override
  public Object bulkDeleteItemsInContainerById(final List<String> ids, final String parentId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // parentId's placeholder comes before the IN list, so it binds at position 1 and the ids
        // start at position 2; with ids [a, b], a binds at 2 and b at 3.
        _stringBuilder.append("DELETE FROM home_table WHERE home_table.parentId = ? AND home_table.id IN (");
        final int _inputSizeIds = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeIds);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindString(_argIndex, parentId);
        _argIndex++;
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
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

  /**
   * Clears favorite to NULL on locally favorited rows that are not in favoritedIds, which
   * unfavorites them locally.
   */
  @Override
  public Object unfavoriteLocallyStaleFavorites(final List<String> favoritedIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // A row is cleared only when favorite = 1, availableOffline IS NULL and its id is not in
        // the list; the inner SELECT repeats the first two tests. Example: with list [a] and
        // favorited rows a and c that both have NULL availableOffline, only c becomes NULL. An
        // empty list gives NOT IN (), which SQLite treats as true, so every such row is cleared.
        _stringBuilder.append("UPDATE home_table SET favorite = NULL WHERE ( favorite = 1         AND availableOffline IS NULL         AND id IN (             SELECT id FROM home_table             WHERE favorite = 1                   AND availableOffline IS NULL                   AND id NOT IN (");
        final int _inputSizeFavoritedIds = favoritedIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSizeFavoritedIds);
        _stringBuilder.append("))       );");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : favoritedIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The update runs in one transaction, so all qualifying rows change together or none do.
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

  /**
   * Runs the interface's default implementation inside one suspending transaction, so the database
   * work it does through this Room database commits together or is rolled back together.
   */
  @Override
  public Object updateAllHomeDatabaseItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.updateAllHomeDatabaseItems(items, __cont), $completion);
  }

  /**
   * Wraps HomeDao's default upsertFavoriteItems in one suspending transaction.
   */
  @Override
  public Object upsertFavoriteItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertFavoriteItems(items, __cont), $completion);
  }

  /**
   * Wraps the default upsertFolderItems in one suspending transaction.
   */
  @Override
  public Object upsertFolderItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertFolderItems(items, __cont), $completion);
  }

  /**
   * Wraps the default upsertPersonalFolderItems in one suspending transaction.
   */
  @Override
  public Object upsertPersonalFolderItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertPersonalFolderItems(items, __cont), $completion);
  }

  /**
   * Wraps the default upsertWorkspaces in one suspending transaction.
   */
  @Override
  public Object upsertWorkspaces(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertWorkspaces(items, __cont), $completion);
  }

  /**
   * Wraps the default upsertWorkspaceItems in one suspending transaction.
   */
  @Override
  public Object upsertWorkspaceItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertWorkspaceItems(items, __cont), $completion);
  }

  /**
   * Wraps the default upsertNavigationItems in one suspending transaction.
   */
  @Override
  public Object upsertNavigationItems(final Collection<HomeDatabaseItem> items, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> HomeDao.super.upsertNavigationItems(items, __cont), $completion);
  }

  /**
   * Lists the converter classes this DAO needs the database to supply; PermissionListTypeConverter
   * is the only one, and __permissionListTypeConverter() fetches it.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.asList(PermissionListTypeConverter.class);
  }

  /**
   * Fetches the converter from the database on first use and caches it in the field; synchronized
   * so concurrent binders and readers on different threads see one instance and do not race on the
   * null check.
   */
  public final synchronized PermissionListTypeConverter __permissionListTypeConverter() {
    if (__permissionListTypeConverter == null) {
      __permissionListTypeConverter = __db.getTypeConverter(PermissionListTypeConverter.class);
    }
    return __permissionListTypeConverter;
  }
}
