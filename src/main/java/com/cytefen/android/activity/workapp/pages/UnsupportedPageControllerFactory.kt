package com.cytefen.android.activity.workapp.pages

/**
 * Builds an UnsupportedPageController that shows the given title as its message.
 */
internal interface UnsupportedPageControllerFactory {
    fun create(title: String): UnsupportedPageController
}
