/*
 * Common contract for dashboard widgets: position, size, title styling, type, version, and
 * optional contents and error. Because it is sealed, only implementations in the same module and
 * package can satisfy it.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.WidgetContent

/**
 * A widget object represents a component in a dashboard.
 */
sealed interface Widget {
    val contents: WidgetContent?
    val height: Int
    val id: Long
    val showTitle: Boolean
    val showTitleIcon: Boolean
    val title: String?
    val titleFormat: String?
    val titleFontColor: String?
    val titleBackgroundColor: String?
    val type: DashboardWidgetType
    val version: Int
    val width: Int
    val xPosition: Int
    val yPosition: Int
    val error: WidgetError?

    companion object {
        const val TYPE_FIELD = "type"
    }

    /**
     * This default getter returns 1 on every access, and no stored value backs it.
     */
    val viewMode: Int?
        get() = 1
}
