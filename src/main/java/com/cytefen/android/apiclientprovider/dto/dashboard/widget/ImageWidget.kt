/*
 * Holds one dashboard image widget decoded from JSON as a Widget; contents, the four title strings
 * and error may be null, and all other fields are required.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ImageWidgetContent
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses ImageWidgetJsonAdapter for this class instead of
 * reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
data class ImageWidget(
   override val contents: ImageWidgetContent?,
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
