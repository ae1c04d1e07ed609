package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink
import com.squareup.moshi.JsonClass

/**
 * Represents a Report widget content.
 * Contains a hyperlink and a report-id for the report presented in this widget.
 *
 * @property reportId Unique report id to be rendered in this widget type.
 * @property htmlContent HTML content link to be presented in this widget.
 * @property hyperlink Defines the widget's link information.
 */
@JsonClass(generateAdapter = true)
data class ReportWidgetContent(

        /** Defines the type of the widget. */
        override val type: String?,

        /** Defines the background color of the widget. */
        override val backgroundColor: String?,

        /** Unique report id to be rendered in this widget type. */
        val reportId: Long,

        /** HTML content link to be presented in this widget.*/
        val htmlContent: String,

        /** Defines the widget's link information. */
        val hyperlink: Hyperlink?
) : WidgetContent
