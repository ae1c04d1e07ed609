package com.cytefen.android.repositories.localsettings

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Dao for getting and storing grid, dashboard and portfolio project list
 * settings. Grid settings are distinguished by their id together with a
 * type string.
 **/
@Dao
interface LocalSettingsDao {

    /**
     * An existing row with the same id and type is replaced, so this call both creates and
     * updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGridItem(item: GridSettingsDatabaseItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDashboardItem(item: DashboardSettingsDatabaseItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPortfolioProjectListItem(item: PortfolioProjectListSettingsDatabaseItem)

    /**
     * Both keys must match, since the same id can be stored under other types.
     */
    @Query("SELECT * FROM local_settings WHERE id = :id AND type = :type")
    suspend fun queryGridItem(id: Long, type: String): GridSettingsDatabaseItem?

    @Query("SELECT * FROM dashboard_settings WHERE id = :id")
    suspend fun queryDashboardItem(id: Long): DashboardSettingsDatabaseItem?

    /**
     * Returns null when nothing is stored for this appId.
     */
    @Query("SELECT * FROM portfolio_project_list_settings WHERE appId = :appId")
    suspend fun queryPortfolioProjectListItem(appId: String): PortfolioProjectListSettingsDatabaseItem?
}
