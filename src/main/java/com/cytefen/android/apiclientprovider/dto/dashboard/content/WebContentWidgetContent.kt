/*
 * Web-content widget data: a required url plus an optional type and background colour.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebContentWidgetContent(
    override val type: String?,
    override val backgroundColor: String?,
    val url: String
) : WidgetContent
