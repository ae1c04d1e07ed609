/*
 * Holds one chart widget of a dashboard as an immutable value that Moshi reads and writes through
 * ChartWidgetJsonAdapter, with every property overriding a member of Widget.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ChartWidgetContent
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi looks up ChartWidgetJsonAdapter by name, so property names and
 * nullability here must stay in step with what that adapter reads and writes.
 */
@JsonClass(generateAdapter = true)
data class ChartWidget(
    override val contents: ChartWidgetContent?,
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
