/*
 * Fallback widget content that keeps only the type and background colour, both nullable.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnknownWidgetContent(override val type: String?, override val backgroundColor: String?) :
    WidgetContent
