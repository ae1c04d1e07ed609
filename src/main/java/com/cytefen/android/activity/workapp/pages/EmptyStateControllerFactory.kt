/*
 * Creates an EmptyStateController that shows the given title as its message.
 */
package com.cytefen.android.activity.workapp.pages

interface EmptyStateControllerFactory {
    fun create(title: String): EmptyStateController
}
