/*
 * Immutable dashboard widget whose contents are a WebContentWidgetContent; it fills in every
 * Widget property as a constructor parameter, so equality, copy and toString come from the data
 * class.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.WebContentWidgetContent
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses WebContentWidgetJsonAdapter for this class, which treats
 * the nullable properties as optional keys.
 */
@JsonClass(generateAdapter = true)
data class WebContentWidget(
    override val contents: WebContentWidgetContent?,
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
