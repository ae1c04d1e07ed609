/*
 * Contract for notification details that can unfollow a discussion from a menu item.
 */
package com.cytefen.android.activity.notifications.details

interface NotificationWithDiscussionUnfollow {

    fun unfollowDiscussion()
    fun isUnfollowMenuItemVisible(): Boolean
}
