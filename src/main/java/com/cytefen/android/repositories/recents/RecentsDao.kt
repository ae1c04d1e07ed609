package com.cytefen.android.repositories.recents

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.repositories.isLocalItem
import kotlinx.coroutines.flow.Flow

interface RecentsDao {
  fun legacyGetRecentsItems(): Flow<List<RecentsDatabaseItemWithMetadata>>

  fun getRecentsItemsWithHomeData(): Flow<List<RecentsWithHomeData>>

  suspend fun insertInternal(item: RecentsDatabaseItem)

  suspend fun insertAllInternal(items: Collection<RecentsDatabaseItem>)

  suspend fun removeMissingWorkAppsInternal(workAppsIds: List<String>)

  suspend fun getMatchCountInternal(id: String, type: String): Int

  suspend fun updateAccessedTimestampInternal(accessedTimestamp: RecentsUpdateAccess)

  suspend fun removeInternal(id: String, type: String)

  suspend fun removeSyncedItemsInternal()

  suspend fun replaceSyncedItems(items: Collection<RecentsDatabaseItem>) {
    // Removal runs before the insert, so the new rows cannot be deleted by it.
    removeSyncedItemsInternal()
    insertAllInternal(items)
  }

  /**
   * This is an upsert keyed on stringId and type. An existing row only gets a new timestamp. A new
   * row also records whether isLocalItem() holds.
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
    // Only string ids are passed on, so the item types are dropped.
    removeMissingWorkAppsInternal(workApps.map { it.stringId })
  }
}
