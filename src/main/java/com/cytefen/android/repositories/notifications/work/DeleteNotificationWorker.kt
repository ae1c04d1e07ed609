/*
 * Runs a notification deletion in the background, on an IO dispatcher by default. It reads exactly
 * one of two IDs from the work input data and calls the repository's single or bulk delete.
 * Factory builds the worker with its repository and metrics dependencies and leaves the dispatcher
 * at its default.
 */
package com.cytefen.android.repositories.notifications.work

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.cytefen.android.framework.di.DelegateWorkerFactory
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.notifications.NotificationsRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteNotificationWorker(
    applicationContext: Context,
    parameters: WorkerParameters,
    val notificationsRepository: NotificationsRepository,
    val metricsProvider: MetricsProvider,
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineWorker(applicationContext, parameters) {

    override suspend fun doWork(): Result = withContext(defaultDispatcher) {
        // A missing key reads as -1, so -1 means absent and any ID of zero or more counts as
        // supplied.
        val notificationId = inputData.getLong(KEY_NOTIFICATION_ID, -1)
        val throughId = inputData.getLong(KEY_THROUGH_ID, -1)

        if (notificationId > -1 && throughId == -1L) {
            try {
                notificationsRepository.delete(notificationId)
            } catch (t: Throwable) {
                // Errors are reported to metrics and swallowed. The work still returns success, so
                // WorkManager does not retry it.
                metricsProvider.reportNonFatal(t, "Exception deleting notification.")
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NOTIFICATIONS_DELETE_ASYNC_FAILURE))
            }
            return@withContext Result.success()
        } else if (throughId > -1 && notificationId == -1L) {
            try {
                notificationsRepository.deleteThrough(throughId)
            } catch (t: Throwable) {
                metricsProvider.reportNonFatal(t, "Exception deleting several notifications.")
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NOTIFICATIONS_CLEAR_ALL_ASYNC_FAILURE))
            }
            return@withContext Result.success()
        } else {
            // Reached when both keys or neither were given. The failure output carries this
            // message under error_message, and the work is not retried.
            val errorParam = "error_message" to "Provide only one of: through ID OR notification ID."
            return@withContext Result.failure(workDataOf(errorParam))
        }
    }

    companion object {
        const val KEY_NOTIFICATION_ID = "notification_id"
        const val KEY_THROUGH_ID = "through_id"
    }

    /**
     * Creates the worker with the default IO dispatcher. A different dispatcher can only be set by
     * calling the constructor directly.
     */
    class Factory(
        val notificationsRepository: NotificationsRepository,
        val metricsProvider: MetricsProvider
    ) : DelegateWorkerFactory {

        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker =
            DeleteNotificationWorker(
                appContext,
                params,
                notificationsRepository,
                metricsProvider
            )
    }
}
