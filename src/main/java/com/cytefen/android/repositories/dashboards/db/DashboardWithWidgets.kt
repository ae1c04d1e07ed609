package com.cytefen.android.repositories.dashboards.db

data class DashboardWithWidgets(
        val dashboardItem: DashboardDatabaseItem,
        val widgetItems: List<DashboardWidgetDatabaseItem>
) {
    // Adds the stored widgets to the dashboard of the item and returns that item
    internal fun toDatabaseItem(): DashboardDatabaseItem {
        // Appends without clearing, so calling this twice duplicates widgets in the same dashboard
        // instance.
        dashboardItem.dashboard.widgets.addAll(widgetItems.map { it.widget })
        return dashboardItem
    }
}
