package com.cytefen.android.apiclientprovider.dto.dashboard.content

import com.cytefen.android.apiclientprovider.dto.dashboard.ShortcutData
import com.squareup.moshi.JsonClass

/**
 * Represents a shortcut widget content.
 *
 * @property shortcutData List of shortcut information.
 * @property backgroundColor Defines the background color of the widget.
 */
@JsonClass(generateAdapter = true)
data class ShortcutWidgetContent(
        /** Defines the type of the widget. */
        override val type: String?,

        /** Defines the view mode of the widget. */
        override val viewMode : Int = 1,

        /** Defines the background color of the widget. */
        override val backgroundColor: String?,

        /** List of shortcut information. */
        val shortcutData: List<ShortcutData>?
) : WidgetContent
