package com.cytefen.android.repositories.workapps

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.model.CytefenItemId
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkAppsDao {

    /**
     * Delete and replace whole table content with input items
     */
    @Transaction
    suspend fun replaceAllWorkAppsItems(items: Collection<WorkAppsDatabaseItem>) {
        // Delete and insert run in one transaction, so readers never see a half-replaced table; an
        // empty collection leaves the table empty.
        deleteAll()
        // Because of REPLACE, if two input items share an id, the last one wins.
        insertAllWorkAppsItems(items)
    }

    /**
     * Plain insert statement
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllWorkAppsItems(items: Collection<WorkAppsDatabaseItem>)

    /**
     * Delete all items from table
     */
    @Query("DELETE FROM workAppsDatabaseItem")
    suspend fun deleteAll()

    /**
     * Get all WorkApps items from the database of the specified types, ordered (innermost return value) by name asc
     */
    @Query("SELECT * FROM workAppsDatabaseItem WHERE appType IN (:appTypeValues) ORDER BY name")
    fun getWorkAppsWithTypeByNameAsc(vararg appTypeValues: WorkAppData.AppType): Flow<List<WorkAppsDatabaseItem>>

    /**
     * Internal accessor for looking up from class
     */
    @Query("SELECT * FROM workAppsDatabaseItem WHERE id = :id OR directId = :id")
    suspend fun lookupInternal(id: String): List<WorkAppsDatabaseItem>

    /**
     * Look up an app by its CytefenItemId
     */
    @Transaction
    suspend fun lookup(itemId: CytefenItemId): List<WorkAppsDatabaseItem> {
        // Matches on either id or directId, so the result may hold zero, one or several rows.
        return lookupInternal(itemId.stringId)
    }
}
