/*
 * Describes one shortcut widget on a dashboard as an immutable record that fulfils the Widget
 * contract, and Moshi maps it to and from JSON through ShortcutWidgetJsonAdapter, with the
 * property names as the keys.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.widget

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ShortcutWidgetContent
import com.squareup.moshi.JsonClass

/**
 * The nullable properties may be null or absent in the JSON. Every other property must be present
 * and non-null, or reading fails.
 */
@JsonClass(generateAdapter = true)
data class ShortcutWidget(
  override val contents: ShortcutWidgetContent?,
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
  override val error: WidgetError?,
) : Widget
