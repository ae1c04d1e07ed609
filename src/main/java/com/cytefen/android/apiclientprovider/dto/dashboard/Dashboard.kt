/*
 * Holds one dashboard's fields for JSON conversion through Moshi, including a widgets list that
 * can be replaced and edited after parsing and a nullable workspace; favorite alone has a default,
 * false.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Dashboard(
    val accessLevel: String,
    val backgroundColor: String,
    val columnCount: Int,
    val createdAt: String,
    val id: Long,
    val modifiedAt: String,
    val name: String,
    val permalink: String,
    var widgets: MutableList<Widget>,
    val workspace: Workspace?,
    val favorite: Boolean = false,
    val defaultWidgetBackgroundColor: String?
)
