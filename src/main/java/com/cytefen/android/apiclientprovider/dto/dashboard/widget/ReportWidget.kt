/*
 * Holds one report widget read from JSON. It carries the widget's size and grid position, how its
 * title is shown, optional report contents and an optional error, and exposes them all through the
 * Widget interface.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ReportWidgetContent
import com.squareup.moshi.JsonClass

/**
 * Properties typed as nullable may be absent or null in the JSON; every other property must be
 * present and non-null, or decoding fails.
 */
@JsonClass(generateAdapter = true)
data class ReportWidget(
    override val contents: ReportWidgetContent?,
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
