/*
 * Holds one cell-link dashboard widget: its size, id, version, type, title text and styling, grid
 * position, an optional content payload and an optional error. All of these are exposed through
 * the Widget interface.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.CellLinkWidgetContent
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi pairs this class with CellLinkWidgetJsonAdapter instead of
 * reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
data class CellLinkWidget(
    override val contents: CellLinkWidgetContent?,
    override val height: Int,
    override val id: Long,
    override val showTitle: Boolean,
    override val showTitleIcon: Boolean,
    override val title: String?,
    override val titleFormat: String?,
    override val titleFontColor: String?,
    override val titleBackgroundColor: String?,
    override val type: DashboardWidgetType,
    override val version: Int,
    override val width: Int,
    override val xPosition: Int,
    override val yPosition: Int,
    override val error: WidgetError?
) : Widget
