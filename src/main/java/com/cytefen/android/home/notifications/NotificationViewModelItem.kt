/*
 * Immutable value holding one notification's sender name, optional message and image ID, subject,
 * item reference, timestamp and unread flag.
 */
package com.cytefen.android.home.notifications

import com.cytefen.android.framework.model.CytefenItemId

/**
 * Equality compares all seven fields, so copies differing only in unread are unequal.
 */
data class NotificationViewModelItem(
    val createdAt: Long,
    val displayName: String,
    val message: String?,
    val profileImageId: String?,
    val cytefenItemId: CytefenItemId,
    val subject: String,
    val unread: Boolean
)
