/*
 * Holds one stored dashboard row: its id, its name, the full Dashboard object and a last-modified
 * value.
 */
package com.cytefen.android.repositories.dashboards.db

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard

data class DashboardDatabaseItem(
        val id: Long,
        val dashboardName: String,
        val dashboard: Dashboard,
        val lastModified: Long
)
