/*
 * Gives Room access to recents_table, a list of recently accessed items keyed by string id and
 * type. Both reads return Flows that emit again when the data changes, ordered newest access
 * first. The raw insert, update and delete queries carry an Internal suffix. Public helpers wrap
 * them, taking CytefenItemId or collections of rows and deciding between update and insert.
 */
package com.cytefen.android.repositories.recents

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.repositories.isLocalItem
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentsDao {
  /**
   * Because of the inner join, only recents that also have a home_table row with the same id and
   * type appear. The name falls back from the home name to the recents name to an empty string.
   * favorite and availableOffline default to 0 when the joined value is null.
   */
  @Query("SELECT IFNULL(home_table.name, IFNULL(recents_table.name, '')) AS displayName, IFNULL(home_table.favorite, 0) AS favorite, IFNULL(home_table.accessLevel, recents_table.accessLevel) AS accessLevel, home_table.permissions AS permissions, recents_table.id AS id, recents_table.type AS type, IFNULL(home_table.permalink, recents_table.permalink) AS permalink, recents_table.accessedTimestamp AS accessedTimestamp, home_table.formQueryParams AS formQueryParams, IFNULL(home_table.availableOffline, 0) AS availableOffline FROM recents_table INNER JOIN home_table ON recents_table.id = home_table.id AND recents_table.type = home_table.type ORDER BY recents_table.accessedTimestamp DESC")
  fun legacyGetRecentsItems(): Flow<List<RecentsDatabaseItemWithMetadata>>

  @Query("SELECT * FROM recents_table ORDER BY accessedTimestamp DESC")
  fun getRecentsItemsWithHomeData(): Flow<List<RecentsWithHomeData>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertInternal(item: RecentsDatabaseItem)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAllInternal(items: Collection<RecentsDatabaseItem>)

  /**
   * Only rows of type 'workapp' are candidates for deletion; rows of other types are never
   * touched.
   */
  @Query("DELETE FROM recents_table WHERE type = 'workapp' AND id NOT IN (:workAppsIds)")
  suspend fun removeMissingWorkAppsInternal(workAppsIds: List<String>)

  @Query("SELECT COUNT(*) FROM recents_table WHERE id = :id AND type = :type")
  suspend fun getMatchCountInternal(id: String, type: String): Int

  @Update(entity = RecentsDatabaseItem::class)
  suspend fun updateAccessedTimestampInternal(accessedTimestamp: RecentsUpdateAccess)

  @Query("DELETE FROM recents_table WHERE id = :id AND type = :type")
  suspend fun removeInternal(id: String, type: String)

  /**
   * Rows flagged as local items are kept, so a server sync does not erase items that exist only on
   * this device.
   */
  @Query("DELETE FROM recents_table WHERE localItem = 0")
  suspend fun removeSyncedItemsInternal()

  /**
   * Local rows survive the clear. Because the insert uses REPLACE, an incoming row that conflicts
   * with a kept row overwrites it.
   */
  suspend fun replaceSyncedItems(items: Collection<RecentsDatabaseItem>) {
    removeSyncedItemsInternal()
    insertAllInternal(items)
  }

  /**
   * This checks the count first, so an existing row gets only its timestamp changed. The update
   * goes through the partial RecentsUpdateAccess entity, which leaves the row's other columns,
   * such as the local-item flag, as they were. Only a new row has its local flag computed from
   * isLocalItem().
   */
  suspend fun recordAccess(itemId: CytefenItemId, accessedTimestamp: Long) {
    val count = getMatchCountInternal(itemId.stringId, itemId.type)
    if (count > 0) { // we already have this item recorded
      updateAccessedTimestampInternal(RecentsUpdateAccess(itemId.stringId, itemId.type, accessedTimestamp))
    } else { // no such item. we need to insert
      insertInternal(RecentsDatabaseItem(itemId.stringId, itemId.type, accessedTimestamp, itemId.isLocalItem()))
    }
  }

  suspend fun remove(itemId: CytefenItemId) {
    removeInternal(itemId.stringId, itemId.type)
  }

  suspend fun removeMissingWorkApps(workApps: List<CytefenItemId>) {
    // Ids are compared as strings, matching the string id column in recents_table.
    removeMissingWorkAppsInternal(workApps.map { it.stringId })
  }
}
