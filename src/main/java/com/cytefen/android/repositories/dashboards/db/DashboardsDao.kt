package com.cytefen.android.repositories.dashboards.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Room DAO over the offline dashboards and their widgets; DashboardsDao_Impl is its generated form.
 */
@Dao
abstract class DashboardsDao {
    @Suppress("FunctionName")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun `insertDashboardWidgetsInternal$Repositories_release`(vararg items: DashboardWidgetDatabaseItem): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertDashboardInternal(insertItem: DashboardDatabaseItem): Long

    /**
     * Stores each dashboard and its widgets; returns the number of dashboards stored.
     */
    @Transaction
    open suspend fun insertOrUpdateDashboard(vararg widgets: DashboardDatabaseItem): Int {
        var stored = 0
        widgets.forEach { item ->
            if (insertDashboardInternal(item) >= 0L) stored++
            val widgetItems = item.dashboard.widgets.map { DashboardWidgetDatabaseItem(it.id, item.id, it) }
            `insertDashboardWidgetsInternal$Repositories_release`(*widgetItems.toTypedArray())
        }
        return stored
    }

    @Query("DELETE FROM offline_dashboards WHERE id = :id")
    abstract suspend fun removeDashboard(id: Long): Int

    @Query("SELECT * FROM offline_dashboards WHERE lastModified < :cutoffDate")
    abstract suspend fun getDashboardsOlderThan(cutoffDate: Long): List<DashboardDatabaseItem>

    @Suppress("FunctionName")
    @Transaction
    @Query("SELECT * FROM offline_dashboards WHERE id = :id")
    abstract suspend fun `getDashboardByIdInternal$Repositories_release`(id: Long): DashboardWithWidgets?

    /**
     * The dashboard with its stored widgets added back, or null when none has this id.
     */
    suspend fun getDashboard(id: Long): DashboardDatabaseItem? =
        `getDashboardByIdInternal$Repositories_release`(id)?.toDatabaseItem()
}
