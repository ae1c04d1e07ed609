package com.cytefen.android.repositories.notifications.data

/**
 * Deletion is deferred to background work, and the caller gets no result or error back.
 */
interface NotificationTasksDataSource {

    /**
     * Prepares and enqueues an async task to delete notifications.
     *
     * If [deleteNotification] is a [DeleteNotification.Single], only one notification will be deleted. If it is a
     * [DeleteNotification.Through], notifications are bulk deleted using [DeleteNotification.id] as the `through` ID.
     *
     * @param deleteNotification The single notification ID to delete or the `through` ID to bulk delete.
     */
    fun enqueueAsyncDeletionTask(deleteNotification: DeleteNotification)
}
