package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.squareup.moshi.JsonClass
import java.util.Objects

/**
 * Represents a rich text widget content.
 * Contains HTML representation of rich text to be presented in this widget.

 * @property htmlContent Defines the rich text in HTML representation.
 */
@JsonClass(generateAdapter = true)
open class RichTextWidgetContent(

        /** Defines the type of the widget. */
        override val type: String?,

        /** Defines the html rich text to be rendered in the widget. */
        open val htmlContent: String,

        /** Defines the background color of the widget. */
        override val backgroundColor: String?
) : WidgetContent {
    /**
     * The hash covers type, htmlContent and backgroundColor, so instances with equal values in all
     * three hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(type, htmlContent, backgroundColor)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as RichTextWidgetContent
        return type == other.type &&
                htmlContent == other.htmlContent &&
                backgroundColor == other.backgroundColor
    }
}
