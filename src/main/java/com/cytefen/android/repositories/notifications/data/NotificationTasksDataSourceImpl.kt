/*
 * Turns a deletion request into a one-off background work request that runs
 * DeleteNotificationWorker once a network connection is available. The request variant picks which
 * input key carries the ID, so the worker can tell a single deletion from a bulk one.
 */
package com.cytefen.android.repositories.notifications.data

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker
import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker.Companion.KEY_NOTIFICATION_ID
import com.cytefen.android.repositories.notifications.work.DeleteNotificationWorker.Companion.KEY_THROUGH_ID

class NotificationTasksDataSourceImpl(
    val workManager: WorkManager
) : NotificationTasksDataSource {

    override fun enqueueAsyncDeletionTask(deleteNotification: DeleteNotification) {
        val id = deleteNotification.id
        // Only one key is written, and the worker fails if it sees both or neither. For example,
        // Through(42) becomes input data through_id = 42.
        val dataKey = when (deleteNotification) {
            is DeleteNotification.Single -> KEY_NOTIFICATION_ID
            is DeleteNotification.Through -> KEY_THROUGH_ID
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val deleteWorker = OneTimeWorkRequestBuilder<DeleteNotificationWorker>()
            .setInputData(
                workDataOf(
                    dataKey to id
                )
            )
            .setConstraints(constraints)
            .addTag("delete_notifications")
            .build()

        // The returned operation is not awaited, so this returns before the deletion runs.
        workManager.enqueue(deleteWorker)
    }
}
