/*
 * Holds one stored notification row: the display fields plus a status and a pendingDeletion flag.
 */
package com.cytefen.android.repositories.notifications

data class NotificationsDatabaseItem(
  val createdAt: Long,
  val id: Long,
  val message: String?,
  val status: NotificationsDatabaseItemStatus,
  val subject: String?,
  val subtype: String?,
  val tabType: String,
  val title: String?,
  val triggeredByDisplayName: String,
  val triggeredByImageId: String?,
  val triggeredByJson: String?,
  val type: String,
  val pendingDeletion: Boolean,
)
