/*
 * Room-backed local store for dashboards. Each call switches to defaultDispatcher, works through
 * the DAO taken from roomDatabase, and unwraps rows to their dashboard field. Saves stamp each row
 * with the current wall-clock milliseconds.
 */
package com.cytefen.android.repositories.dashboards.data

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.dashboards.db.DashboardsDao
import com.cytefen.android.repositories.dashboards.db.toDatabaseItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DashboardLocalDataSourceImpl(
    val roomDatabase: CytefenRoomDatabase,
    val defaultDispatcher: CoroutineDispatcher
) : DashboardLocalDataSource {
    /**
     * Looked up from the database on every access rather than kept in a field.
     */
    val dashboardsDao: DashboardsDao
        get() = roomDatabase.dashboardsDao()

    val currentTime: Long
        get() = System.currentTimeMillis()

    override suspend fun getDashboard(id: Long): Dashboard? {
        return withContext(defaultDispatcher) {
            dashboardsDao.getDashboard(id)?.dashboard
        }
    }

    override suspend fun saveDashboard(dashboard: Dashboard): Boolean {
        return withContext(defaultDispatcher) {
            val timestamp: Long = currentTime
            // A positive DAO result counts as success; zero or less gives false.
            dashboardsDao.insertOrUpdateDashboard(
                dashboard.toDatabaseItem(timestamp)
            ).toInt() > 0
        }
    }

    override suspend fun deleteDashboard(id: Long): Boolean {
        return withContext(defaultDispatcher) {
            // A DAO result of 0 means nothing was removed, so this returns false.
            dashboardsDao.removeDashboard(id).toInt() > 0
        }
    }

    override suspend fun getDashboardsOlderThan(time: Long): List<Dashboard> {
        return withContext(defaultDispatcher) {
            dashboardsDao.getDashboardsOlderThan(time).map { it.dashboard }
        }
    }
}
