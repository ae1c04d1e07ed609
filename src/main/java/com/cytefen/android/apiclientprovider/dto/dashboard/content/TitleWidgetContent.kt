/*
 * Holds a title widget's required HTML and optional type and background colour, forwarded to
 * RichTextWidgetContent.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TitleWidgetContent(
    override val type: String?,
    override val htmlContent: String,
    override val backgroundColor: String?
) : RichTextWidgetContent(type, htmlContent, backgroundColor)
