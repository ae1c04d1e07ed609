/*
 * Holds an image widget's content: a nullable type, background color and hyperlink, plus a
 * required privateId, fileName, format, height and width, annotated for a dedicated Moshi adapter.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageWidgetContent(
        override val type: String?,
        override val backgroundColor: String?,
        val privateId: String,
        val fileName: String,
        val format: String,
        val height: Int,
        val width: Int,
        val hyperlink: Hyperlink?
) : WidgetContent
