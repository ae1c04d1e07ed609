package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.UnknownWidgetContent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Dashboard widget of an unrecognized kind. Its type is not read from JSON and defaults to
 * [DashboardWidgetType.UNKNOWN].
 */
@JsonClass(generateAdapter = true)
data class UnknownWidget(
        override val contents: UnknownWidgetContent?,
        override val height: Int,
        override val id: Long,
        override val showTitle: Boolean,
        override val showTitleIcon: Boolean,
        override val title: String?,
        override val titleFormat: String?,
        override val titleFontColor: String?,
        override val titleBackgroundColor: String?,
        @Json(ignore = true) override val type: DashboardWidgetType = DashboardWidgetType.UNKNOWN,
        override val version: Int,
        override val width: Int,
        override val xPosition: Int,
        override val yPosition: Int,
        override val error: WidgetError?) : Widget
