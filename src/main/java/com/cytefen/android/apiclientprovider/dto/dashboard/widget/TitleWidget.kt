/*
 * Holds one dashboard title widget as an immutable value that fills in every Widget property and
 * is read from and written to JSON by Moshi.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.TitleWidgetContent
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses TitleWidgetJsonAdapter for this class, so any property
 * added here must also be added there.
 */
@JsonClass(generateAdapter = true)
data class TitleWidget(
    override val contents: TitleWidgetContent?,
    override val height: Int,
    override val id: Long,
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
    override val error: WidgetError?,
    override val showTitle: Boolean,
) : Widget
