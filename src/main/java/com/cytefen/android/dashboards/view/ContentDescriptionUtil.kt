package com.cytefen.android.dashboards.view

import com.cytefen.android.model.widgets.Widget

class ContentDescriptionUtil {
    companion object {
        /**
         * JvmStatic lets Java callers reach this on the class without going through Companion.
         */
        @JvmStatic
        fun createStringForContentDescription(styledText: Widget.StyledText): String? {
            // Only the text is forwarded, so styling never changes the result.
            return createStringForContentDescription(styledText.text)
        }

        // No content description is produced for any value at present.
        @JvmStatic
        fun createStringForContentDescription(value: Any?): String? {
            return null
        }
    }
}
