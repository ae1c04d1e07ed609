/*
 * Pairs a notification id with the status to set for it.
 */
package com.cytefen.android.repositories.notifications

data class NotificationsDatabaseItemStatusUpdate(
  val id: Long,
  val status: NotificationsDatabaseItemStatus,
)
