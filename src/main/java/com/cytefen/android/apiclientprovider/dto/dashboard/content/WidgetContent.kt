/*
 * Sealed contract for widget content, with viewMode defaulting to DEFAULT_VIEW_MODE, which is 1.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

sealed interface WidgetContent {
    val type: String?
    val backgroundColor: String?
    val viewMode: Int
        get() = DEFAULT_VIEW_MODE
}
