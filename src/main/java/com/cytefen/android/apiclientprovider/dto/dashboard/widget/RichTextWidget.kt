/*
 * Holds one rich-text dashboard widget as exchanged in JSON: its optional content, grid size and
 * position, title settings, type, version and an optional error, exposed through the Widget
 * contract's overridden properties.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.RichTextWidgetContent
import com.squareup.moshi.JsonClass

/**
 * Moshi locates RichTextWidgetJsonAdapter for this class by its name; nullability here decides
 * which keys may be null there.
 */
@JsonClass(generateAdapter = true)
data class RichTextWidget(
    override val contents: RichTextWidgetContent?,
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
