/*
 * Runs push-notification handling as a one-time WorkManager job. create builds a request carrying
 * the notification data, and when WorkManager runs the job, doWork hands that input data to
 * PushNotificationsManager. The nested Factory supplies the manager, because the worker's
 * constructor needs it in addition to the standard context and parameters.
 */
package com.cytefen.android.pushnotifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.cytefen.android.framework.di.DelegateWorkerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PushNotificationWorker(
    appContext: Context,
    params: WorkerParameters,
    val pushNotificationsManager: PushNotificationsManager
) : CoroutineWorker(appContext, params) {

    companion object {
        fun create(data: Data): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<PushNotificationWorker>()
                .setInputData(data)
                .build()
        }
    }

    override suspend fun doWork() = withContext(Dispatchers.IO) {
        // Handles the notification data on the IO dispatcher.
        pushNotificationsManager.onDoWork(inputData)
        // Success is reported whenever onDoWork returns normally, so WorkManager does not schedule
        // a retry.
        Result.success()
    }

    class Factory(
        private val pushNotificationsManager: PushNotificationsManager
    ) : DelegateWorkerFactory {

        override fun create(appContext: Context, params: WorkerParameters): ListenableWorker {
            return PushNotificationWorker(
                appContext,
                params,
                pushNotificationsManager
            )
        }
    }
}
