/*
 * Keeps a Room cache table of home-screen items and exposes the reads and writes that refresh,
 * merge and observe it. A full refresh runs through updateAllHomeDatabaseItems, which drops every
 * row parented to the user type, reinserts the new set and then puts back the offline flags it
 * read first. The upsert methods share one pattern: an insert that is ignored on conflict,
 * followed by a partial update through a projection class, so that columns outside the projection
 * keep their stored values. The Flow queries sort favorites first and then by name, ignoring case.
 */
package com.cytefen.android.repositories.home

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cytefen.android.framework.model.CytefenItemId
import kotlinx.coroutines.flow.Flow

/**
 * Rows are addressed by the id and type pair in the lookup, delete and partial-update paths, while
 * a few queries match on id alone.
 */
@Dao
interface HomeDao {

    /**
     * Remove all items that were not set or upserted in this transaction
     *
     * In order to do this in a generic way, we save a list of offline items to be able to
     * reload their offline status after the refresh
     */
    @Transaction
    suspend fun updateAllHomeDatabaseItems(items: Collection<HomeDatabaseItem>) {
        // Restore offline markers after the refresh
        // This refresh does not know what items are supposed to be offline but the markers
        // are set on the object so save them locally to restore.
        val currentOfflineMarkers = getOfflineItemList()

        // The offline markers must be read before this delete, because the delete removes those
        // rows together with their flags; rows whose parent type is not the user type stay
        // untouched.
        deleteAllNonlocal()

        // REPLACE writes every column from the incoming items, so any offline flag on a matching
        // row is overwritten here and is only put back by the next step.
        insertAllHomeItems(items)

        // Only id, type and the saved flag are carried, so the update that follows changes no
        // other column. A marker whose item was not reinserted matches no row and is skipped.
        val currentOfflineMapped = currentOfflineMarkers.map {
            HomeDataItemOffline(it.id, it.type, it.availableOffline)
        }
        updateAvailableOffline(currentOfflineMapped)
    }

    /**
     * Returns an empty list, not null, when no row has this id and type.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$ID_COLUMN = :id AND $CACHE_ITEM_TABLE.$TYPE_COLUMN = :type")
    suspend fun lookupInternal(id: String, type: String): List<HomeDatabaseItem>
    suspend fun lookup(itemId: CytefenItemId) = lookupInternal(itemId.stringId, itemId.type)

    /**
     * Room re-runs this query whenever the table changes and emits null while no row matches.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$ID_COLUMN = :id AND $CACHE_ITEM_TABLE.$TYPE_COLUMN = :type")
    fun lookupFlowInternal(id: String, type: String): Flow<HomeDatabaseItem?>
    fun lookupFlow(itemId: CytefenItemId) = lookupFlowInternal(itemId.stringId, itemId.type)

    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$ID_COLUMN = :id AND $CACHE_ITEM_TABLE.$TYPE_COLUMN = :type")
    suspend fun deleteItemInternal(id: String, type: String)
    suspend fun deleteItem(itemId: CytefenItemId) = deleteItemInternal(itemId.stringId, itemId.type)

    /**
     * Matches on id alone, so every row with this id is removed, whatever its type.
     */
    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$ID_COLUMN = :workspaceId")
    suspend fun deleteWorkspace(workspaceId: String)

    /**
     * The workspace rows themselves are kept and only their children go; the Int is the number of
     * rows deleted, and an empty list deletes nothing.
     */
    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.workspaceId IN (:workspaceIds) AND $CACHE_ITEM_TABLE.$TYPE_COLUMN != '${HomeDatabaseItem.WORKSPACE_TYPE}'")
    suspend fun deleteChildItemsFromWorkspaces(workspaceIds: List<String>): Int

    /**
     * When a row with the same key exists, Room skips the insert and returns -1; each upsert below
     * uses that negative result to switch to a partial update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun tryInsertHomeItem(item: HomeDatabaseItem): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHomeItem(item: HomeDatabaseItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllHomeItems(items: Collection<HomeDatabaseItem>)

    /**
     * For an existing row only the projection's columns are written, with the literal true in its
     * fourth position; parent and workspace values of that row are not passed and so stay as
     * stored.
     */
    @Transaction
    suspend fun upsertFavoriteItems(items: Collection<HomeDatabaseItem>) {
        // Each item gets its own insert attempt, and @Transaction makes the whole batch commit or
        // fail together; an empty collection writes nothing.
        items.forEach { item ->
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromFavoriteData(
                    HomeFavoriteUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        true,
                        item.accessLevel,
                        item.name,
                        item.permalink
                    )
                )
            }
        }
    }

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateFavorite(update: HomeDatabaseItemDoFavorite)

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateHomeItemFromFavoriteData(item: HomeFavoriteUpdateDatabaseItem)

    @Transaction
    suspend fun upsertFolderItems(items: Collection<HomeDatabaseItem>) {
        // Folder data also refreshes parent, permissions and workspace, but leaves every column
        // outside HomeFolderUpdateDatabaseItem as stored.
        items.forEach { item ->
            // The insert is skipped (negative row id) if the key already exists
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromFolderData(
                    HomeFolderUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        item.parentType,
                        item.parentId,
                        item.accessLevel,
                        item.permissions,
                        item.name,
                        item.permalink,
                        item.workspaceId
                    )
                )
            }
        }
    }

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateHomeItemFromFolderData(item: HomeFolderUpdateDatabaseItem)

    @Transaction
    suspend fun upsertPersonalFolderItems(items: Collection<HomeDatabaseItem>) {
        // Uses the same projection as folder upserts but passes null permissions, so an existing
        // row's permissions column is set to null rather than kept.
        items.forEach { item ->
            // The insert is skipped (negative row id) if the key already exists
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromFolderData(
                    HomeFolderUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        item.parentType,
                        item.parentId,
                        item.accessLevel,
                        null, // permissions
                        item.name,
                        item.permalink,
                        item.workspaceId
                    )
                )
            }
        }
    }

    /**
     * Workspace projections carry no parent fields, so a stored parent on an existing workspace
     * row is left as it is.
     */
    @Transaction
    suspend fun upsertWorkspaces(items: Collection<HomeDatabaseItem>) {
        items.forEach { item ->
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromWorkspaceData(
                    HomeWorkspaceUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        item.accessLevel,
                        item.permissions,
                        item.name,
                        item.permalink,
                        item.workspaceId
                    )
                )
            }
        }
    }

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateHomeItemFromWorkspaceData(item: HomeWorkspaceUpdateDatabaseItem)

    @Transaction
    suspend fun upsertWorkspaceItems(items: Collection<HomeDatabaseItem>) {
        items.forEach { item ->
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromWorkspaceItemsData(
                    HomeWorkspaceItemsUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        item.parentType,
                        item.parentId,
                        item.accessLevel,
                        item.permissions,
                        item.name,
                        item.permalink,
                        item.workspaceId
                    )
                )
            }
        }
    }

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateHomeItemFromWorkspaceItemsData(item: HomeWorkspaceItemsUpdateDatabaseItem)

    /**
     * Navigation data carries parents and workspace but no permissions, so stored permissions
     * survive the update.
     */
    @Transaction
    suspend fun upsertNavigationItems(items: Collection<HomeDatabaseItem>) {
        items.forEach { item ->
            if (tryInsertHomeItem(item) < 0L) {
                updateHomeItemFromNavigationItemsData(
                    HomeNavigationUpdateDatabaseItem(
                        item.id,
                        item.type,
                        item.typeOrder,
                        item.parentType,
                        item.parentId,
                        item.accessLevel,
                        item.name,
                        item.permalink,
                        item.workspaceId
                    )
                )
            }
        }
    }

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateHomeItemFromNavigationItemsData(item: HomeNavigationUpdateDatabaseItem)

    /**
     * Partial update by key; only the columns in HomeDatabaseItemName change.
     */
    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateName(update: HomeDatabaseItemName)

    /**
     * SQLite sorts NULL below 1 in DESC order, so rows with the favorite flag set to 1 come first,
     * then the rest. NOCASE folds only ASCII letters, so "apple", "Banana", "cherry" sort in that
     * order.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE ASC")
    fun getItemsFlowByNameAsc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE DESC")
    fun getItemsFlowByNameDesc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    /**
     * Both the parent id and the parent type must match, so children of a folder and of a
     * workspace that share an id stay apart.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) AND ${HomeDatabaseItem.PARENT_ID_COLUMN} = :parentId AND ${HomeDatabaseItem.PARENT_TYPE_COLUMN} = :parentType ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE ASC")
    fun getChildItemsFlowByNameAsc(parentId: Long, parentType: String, matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) AND ${HomeDatabaseItem.PARENT_ID_COLUMN} = :parentId AND ${HomeDatabaseItem.PARENT_TYPE_COLUMN} = :parentType ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE DESC")
    fun getChildItemsFlowByNameDesc(parentId: Long, parentType: String, matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN = '${HomeDatabaseItem.WORKSPACE_TYPE}' ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE ASC")
    fun getWorkspacesFlowByNameAsc(): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN = '${HomeDatabaseItem.WORKSPACE_TYPE}' ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE DESC")
    fun getWorkspacesFlowByNameDesc(): Flow<List<HomeDatabaseItem>>

    /**
     * Only rows with the favorite flag equal to 1 are returned, so favorite order plays no part
     * and the list is ordered by name alone.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) AND $CACHE_ITEM_TABLE.$IS_FAVORITE_COLUMN = 1 ORDER BY name COLLATE NOCASE ASC")
    fun getFavoritesFlowByNameAsc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) AND $CACHE_ITEM_TABLE.$IS_FAVORITE_COLUMN = 1 ORDER BY name COLLATE NOCASE DESC")
    fun getFavoritesFlowByNameDesc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT COUNT(*) FROM $CACHE_ITEM_TABLE")
    suspend fun getRowCount(): Int

    /**
     * Runs the same SQL as getItemsFlowByNameAsc; the Desc variant below mirrors
     * getItemsFlowByNameDesc.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE ASC")
    fun legacyGetItemsFlowByNameAsc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$TYPE_COLUMN IN (:matchTypes) ORDER BY $IS_FAVORITE_COLUMN DESC, name COLLATE NOCASE DESC")
    fun legacyGetItemsFlowByNameDesc(matchTypes: Collection<String>): Flow<List<HomeDatabaseItem>>

    /**
     * Get all items currently offline to restore offline status when refreshing the home tab
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$AVAILABLE_OFFLINE_COLUMN = 1")
    fun getOfflineItemList(): List<HomeDatabaseItem>

    /**
     * Each element updates only the offline column of the row that matches its key; elements with
     * no matching row are skipped.
     */
    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateAvailableOffline(items: Collection<HomeDataItemOffline>)

    @Update(entity = HomeDatabaseItem::class)
    suspend fun updateAvailableOffline(update: HomeDataItemOffline)

    /**
     * Offline rows are ordered by name only, with no favorites-first step.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$AVAILABLE_OFFLINE_COLUMN = 1 ORDER BY name COLLATE NOCASE ASC")
    fun getOfflineItemsByNameAsc(): Flow<List<HomeDatabaseItem>>

    /**
     * Matches on id alone; returns null when no row matches or the stored flag is null.
     */
    @Query("SELECT availableOffline FROM $CACHE_ITEM_TABLE WHERE $ID_COLUMN = :id")
    suspend fun isAvailableOffline(id: String): Int?

    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$PARENT_TYPE_COLUMN = '${HomeDatabaseItem.USER_TYPE}'")
    suspend fun deleteAllNonlocal()

    /**
     * Reads the same rows that deleteNonLocalChildItems removes, so a caller can inspect them
     * before the delete.
     */
    @Query("SELECT * FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$PARENT_ID_COLUMN = :parentId AND $CACHE_ITEM_TABLE.$PARENT_TYPE_COLUMN = '${HomeDatabaseItem.USER_TYPE}'")
    suspend fun getNonLocalChildItems(parentId: String): List<HomeDatabaseItem>

    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$PARENT_ID_COLUMN = :parentId AND $CACHE_ITEM_TABLE.$PARENT_TYPE_COLUMN = '${HomeDatabaseItem.USER_TYPE}'")
    suspend fun deleteNonLocalChildItems(parentId: String)

    /**
     * The parent type is not checked here, so ids under any parent type with this parent id are
     * removed; an empty id list deletes nothing.
     */
    @Query("DELETE FROM $CACHE_ITEM_TABLE WHERE $CACHE_ITEM_TABLE.$PARENT_ID_COLUMN = :parentId AND $CACHE_ITEM_TABLE.$ID_COLUMN IN (:ids)")
    suspend fun bulkDeleteItemsInContainerById(ids: List<String>, parentId: String)

    /**
     * Moves items parented to the user root (or to an undefined parent) under the personal folder.
     */
    @Query("UPDATE $CACHE_ITEM_TABLE SET ${HomeDatabaseItem.PARENT_TYPE_COLUMN} = '${HomeDatabaseItem.FOLDER_TYPE}', " +
        "${HomeDatabaseItem.PARENT_ID_COLUMN} = '${FolderType.PERSONAL_FOLDER.folderId}' " +
        "WHERE ${HomeDatabaseItem.PARENT_ID_COLUMN} = '${ContainerType.USER_ROOT.containerId}' OR ${HomeDatabaseItem.PARENT_ID_COLUMN} = 'undefined'")
    /**
     * Any item type is moved, and rows whose parent id is the literal string 'undefined' are
     * treated the same as user-root rows.
     */
    suspend fun updateLocalItemParentForNewHomeAPIs()

    /**
     * Clears the favorite flag of locally favorited items that are not available offline
     * and whose ids are not in [favoritedIds].
     */
    @Query("UPDATE $CACHE_ITEM_TABLE SET ${HomeDatabaseItem.IS_FAVORITE_COLUMN} = NULL" +
        " WHERE ( ${HomeDatabaseItem.IS_FAVORITE_COLUMN} = 1" +
        "         AND ${HomeDatabaseItem.AVAILABLE_OFFLINE_COLUMN} IS NULL" +
        "         AND ${HomeDatabaseItem.ID_COLUMN} IN (" +
        "             SELECT ${HomeDatabaseItem.ID_COLUMN} FROM $CACHE_ITEM_TABLE" +
        "             WHERE ${HomeDatabaseItem.IS_FAVORITE_COLUMN} = 1" +
        "                   AND ${HomeDatabaseItem.AVAILABLE_OFFLINE_COLUMN} IS NULL" +
        "                   AND ${HomeDatabaseItem.ID_COLUMN} NOT IN (:favoritedIds))" +
        "       );")
    /**
     * The subquery applies the same favorite and offline tests as the outer WHERE clause, so it
     * only narrows the ids. Example: favorites A and C with no offline flag and B with one, called
     * with [A], clear C only. An empty list makes NOT IN true for every row, so all such favorites
     * are cleared.
     */
    suspend fun unfavoriteLocallyStaleFavorites(favoritedIds: List<String>)

    @Query("Select ${HomeDatabaseItem.ID_COLUMN} FROM $CACHE_ITEM_TABLE WHERE ${HomeDatabaseItem.TYPE_COLUMN} = '${HomeDatabaseItem.WORKSPACE_TYPE}'")
    suspend fun getWorkspaceIds(): List<String>

    /**
     * Compares the access level column with the exact text 'NO_ACCESS'.
     */
    @Query("Select ${HomeDatabaseItem.ID_COLUMN} FROM $CACHE_ITEM_TABLE WHERE ${HomeDatabaseItem.TYPE_COLUMN} = '${HomeDatabaseItem.WORKSPACE_TYPE}' AND ${HomeDatabaseItem.ACCESS_LEVEL_COLUMN} = 'NO_ACCESS'")
    suspend fun getInaccessibleWorkspaceIds(): List<String>
}
