/*
 * Builds an UnsupportedPageController that displays the given title as its message.
 */
package com.cytefen.android.activity.workapp.pages

interface UnsupportedPageControllerFactory {
    fun create(title: String): UnsupportedPageController
}
