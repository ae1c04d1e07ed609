/*
 * Holds one stored widget row, linked to its dashboard through dashboardId.
 */
package com.cytefen.android.repositories.dashboards.db

import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget

data class DashboardWidgetDatabaseItem(
        val id: Long,
        val dashboardId: Long,
        val widget: Widget
)
