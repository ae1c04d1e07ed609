/*
 * Sends a user's reply typed into a push notification and records its side effects.
 * enqueueReplyFromPushNotification queues a one-time WorkManager job that waits for a network
 * connection and carries the reply's ids, text and an uptime start time as input data.
 * addReplyFromPushNotification posts the comment, reports metrics, updates the last-viewed
 * timestamp in the local cache and on the server, then marks the notification read. On a
 * non-retryable failure it shows a local failure notification and reports an error metric. The
 * shared `request` field must be built by createLastViewedRequestBody before the last-viewed API
 * call reads it.
 */
package com.cytefen.android.repositories.pushnotifications

import android.content.Context
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.cytefen.android.apiclientprovider.dto.CommentData
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.ActionableNotificationProvider
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.R
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.conversations.ConversationsHolderType
import com.cytefen.android.repositories.conversations.RepositoryLastViewedData
import com.cytefen.android.repositories.conversations.RepositoryLastViewedItem
import com.cytefen.android.util.getResourcesForLocale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

class PushNotificationsRepositoryImpl(
    private val authProvider: AuthProvider,
    private val appContext: Context,
    private val metricsProvider: MetricsProvider,
    private val actionableNotificationProvider: ActionableNotificationProvider,
    private val accountInfoRepository: AccountInfoRepository
) : PushNotificationsRepository {

    /**
     * Written by createLastViewedRequestBody and read inside the last-viewed API call, so it must
     * be set first; reading it before any assignment throws UninitializedPropertyAccessException.
     */
    lateinit var request: RequestBody
    /**
     * Holds a snapshot of last-viewed data per conversation; while it is null,
     * updateLastViewedDataCache returns without changing anything.
     */
    private var lastViewedData = AtomicReference<RepositoryLastViewedData?>(null)

    override suspend fun enqueueReplyFromPushNotification(
        sheetId: Long,
        threadId: Long,
        notificationId: Long,
        rowId: Long,
        replyText: String
    ) {
        withContext(Dispatchers.IO) {
            val workManager = WorkManager.getInstance(appContext)
            // The network constraint makes WorkManager hold the job until a connection exists, and
            // the tag lets the job be found or cancelled as a group.
            val replyRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(PushReplyWorker::class.java)
                    .setInputData(
                        workDataOf(
                            "push_reply_sheet_id" to sheetId,
                            "push_reply_thread_id" to threadId,
                            "push_reply_notification_id" to notificationId,
                            "push_reply_text" to replyText,
                            "push_reply_row_id" to rowId,
                            "push_reply_start_time" to SystemClock.uptimeMillis() // starting point of the time taken for the worker to succeed.
                        )
                    ).setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED).build()
                    ).addTag("push_reply_tag").build()

            // Enqueue returns at once; WorkManager stores the job and runs it later, so this
            // method never learns whether the reply succeeded.
            workManager.enqueue(replyRequest)
            workManager
        }
    }

    override suspend fun addReplyFromPushNotification(
        sheetId: Long,
        threadId: Long,
        notificationId: Long,
        rowId: Long,
        replyText: String,
        startTime: Long,
        isRetry: Boolean
    ): ListenableWorker.Result {
        return withContext(Dispatchers.IO) {
            // With no client for the current token the reply cannot be sent. The user is told, an
            // invalid-error metric is reported, and failure() ends the work without a retry.
            val retrofit =
                authProvider.getRetrofitForCurrentToken(false) ?: run {
                    replySubmissionFailed(notificationId)
                    reportMetricsForInvalidFailure()
                    return@withContext ListenableWorker.Result.failure()
                }
            val service: PushNotificationsApiService =
                retrofit.create(PushNotificationsApiService::class.java)
            try {
                // Errors from the call come out as exceptions and are handled in the catch below.
                val response = rawApiCall {
                    service.addReplyFromPushNotification(sheetId, threadId, CommentData(replyText))
                }
                // After the success metric, the server's createdAt is used as the last-viewed
                // time, or the current time if it is null. A null response or result throws at the
                // `!!`, and the catch rethrows it because it is not a CallException.
                val metricsEvent = MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATION_REPLY_SUCCESS)
                metricsProvider.reportEvent(metricsEvent)
                (response?.result!!.createdAt ?: System.currentTimeMillis()).also { timeStamp ->
                    if (rowId > 0L) {
                        // A positive rowId selects the row-level update. Zero or a negative value
                        // falls back to the sheet-level one, so rowId 0 updates sheet sheetId.
                        updateLastViewedConversationsInfo(sheetId, rowId, timeStamp)
                    } else {
                        updateLastViewedConversationsInfo(sheetId, timeStamp)
                    }
                    // These follow-up calls are inside the try, so a CallException from them also
                    // goes to retry or failure handling, even though the comment was already
                    // posted.
                    markNotificationAsRead(notificationId)
                }
                ListenableWorker.Result.success()
            } catch (e: Exception) {
                // Any exception that is not a CallException is logged and rethrown, so it leaves
                // this method instead of becoming a Result.
                if (e !is CallException) {
                    Logger.i("[MBUG-00155] CRASH: ${this@PushNotificationsRepositoryImpl::class.simpleName} - add reply from PN.")
                    throw e
                }
                when (e.httpError) {
                    // 408 (timeout), 429 (rate limited) and every 5xx are treated as temporary,
                    // and retry() lets WorkManager reschedule the job. Every other status is
                    // final.
                    408, 429, in 500..599 -> ListenableWorker.Result.retry()
                    else -> {
                        replySubmissionFailed(notificationId)
                        reportMetricsForExceptions(e)
                        ListenableWorker.Result.failure()
                    }
                }
            }
        }
    }

    /**
     * Used when no authenticated client exists, so there is no server error code to classify.
     */
    internal fun reportMetricsForInvalidFailure() {
        val metricsEvent = MetricsEvents.makeUIAction(
            Action.PUSH_NOTIFICATION_REPLY_ERROR,
            Label.PUSH_NOTIFICATION_REPLY_FAILED_INVALID_ERROR
        )
        metricsProvider.reportEvent(metricsEvent)
    }

    fun reportMetricsForExceptions(callException: CallException) {
        val httpError = callException.httpError
        val errorCode = callException.errorCode
        // Both the HTTP status and the server error code must match. For example, 403 with 1050
        // maps to the locked-row label, while 403 with any other code falls to the invalid-error
        // label.
        val metricsLabel = when {
            httpError == 403 && errorCode == 1004 -> Label.PUSH_NOTIFICATION_REPLY_FAILED_VIEWER_PERMISSION
            httpError == 403 && errorCode == 1050 -> Label.PUSH_NOTIFICATION_REPLY_FAILED_LOCKED_ROW
            httpError == 404 && errorCode == 1006 -> Label.PUSH_NOTIFICATION_REPLY_FAILED_NOT_FOUND
            else -> Label.PUSH_NOTIFICATION_REPLY_FAILED_INVALID_ERROR
        }
        val metricsEvent =
            MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATION_REPLY_ERROR, metricsLabel)
        metricsProvider.reportEvent(metricsEvent)
    }

    fun replySubmissionFailed(notificationId: Long) {
        // Uses the account's locale when one is set so the text matches the account language;
        // otherwise it uses the app's default resources.
        val locale = accountInfoRepository.getLocale()
        val resources = locale?.let {
            appContext.getResourcesForLocale(it)
        } ?: appContext.resources
        val title = resources.getString(R.string.native_forms_submission_recovery_title)
        val body = resources.getString(R.string.failed_reply_from_push_notification)
        // The failure notification is posted on the FailedReplySubmission channel at maximum
        // priority, and notificationId is passed both as a number and as a string.
        actionableNotificationProvider.sendGenericNotification(
            appContext,
            title,
            body,
            ActionableNotificationProvider.Channel.FailedReplySubmission,
            NotificationCompat.PRIORITY_MAX,
            1,
            notificationId,
            notificationId.toString()
        )
    }

    /**
     * Does nothing when there is no client for the current token; the call's response is ignored.
     */
    override suspend fun markNotificationAsRead(notificationId: Long) {
        val retrofit =
            authProvider.getRetrofitForCurrentToken(false) ?: return
        val service: PushNotificationsApiService =
            retrofit.create(PushNotificationsApiService::class.java)
        withContext(Dispatchers.IO) {
            rawApiCall {
                service.markNotificationAsRead(notificationId)
            }
        }
    }

    /**
     * A null rowId tells the internal method that this is a sheet-level conversation.
     */
    override suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        lastViewedTimestamp: Long
    ) = updateLastViewedConversationsInfoInternal(sheetId, null, lastViewedTimestamp)

    override suspend fun updateLastViewedConversationsInfo(
        sheetId: Long,
        rowId: Long,
        lastViewedTimestamp: Long
    ) = updateLastViewedConversationsInfoInternal(sheetId, rowId, lastViewedTimestamp)

    suspend fun updateLastViewedConversationsInfoInternal(
        sheetId: Long,
        rowId: Long?,
        lastViewedTimestamp: Long
    ) {
        // The cache key is the row id when there is one, else the sheet id. For example, sheet 10
        // with row 5 gives key 5 as ROW, and sheet 10 alone gives key 10 as SHEET.
        val isRowConversation = rowId != null
        val conversationId = (rowId ?: sheetId)

        if (isRowConversation) {
            updateLastViewedDataCache(conversationId, ConversationsHolderType.ROW, lastViewedTimestamp)
        } else {
            updateLastViewedDataCache(conversationId, ConversationsHolderType.SHEET, lastViewedTimestamp)
        }
        // Must run before the API call below, because the lambda sends the `request` field this
        // sets.
        createLastViewedRequestBody(lastViewedTimestamp)

        // Without a client the server update is skipped quietly, but the local cache was already
        // changed above.
        authProvider.getRetrofitForCurrentToken(false)?.create(PushNotificationsApiService::class.java)
            ?.let { service ->
                rawApiCall {
                    if (isRowConversation) {
                        // rowId is non-null here because isRowConversation was computed from it.
                        service.updateLastViewedConversationsInfo(sheetId, rowId!!, request)
                    } else {
                        service.updateLastViewedConversationsInfo(sheetId, request)
                    }
                }
            }
    }

    fun updateLastViewedDataCache(
        conversationId: Long,
        conversationsHolderType: ConversationsHolderType,
        lastViewedTimestamp: Long
    ) {
        // If there is no snapshot to update, the call does nothing.
        val data = lastViewedData.get() ?: return
        val updatedMap =
            data.mapping.let { mapping ->
                val updatedMapping: Map<Long, RepositoryLastViewedItem> =
                    if (mapping.containsKey(conversationId)) {
                        // For an existing key only the timestamp changes and the stored holder
                        // type is kept. Because the map is keyed by id alone, a row and a sheet
                        // that share a numeric id share one entry.
                        mapping.mapValues {
                            if (it.key == conversationId) it.value.copy(lastViewedTimestamp = lastViewedTimestamp) else it.value
                        }
                    } else {
                        // For a missing key, a new item is added with the given holder type.
                        mapping.toMutableMap()
                            .also {
                                it[conversationId] = RepositoryLastViewedItem(
                                    conversationId,
                                    conversationsHolderType,
                                    lastViewedTimestamp
                                )
                            }
                            .toMap()
                    }
                return@let updatedMapping
            }
        // Writes a new snapshot instead of changing the old map, so anyone holding the previous
        // snapshot still sees the old values.
        lastViewedData.set(data.copy(mapping = updatedMap))
    }

    fun createLastViewedRequestBody(lastViewedTimestamp: Long) {
        val jsonBody = JSONObject().apply {
            put("lastViewedTimestamp", lastViewedTimestamp)
        }
        // Produces a body such as {"lastViewedTimestamp":1700} and replaces any earlier value of
        // the shared field.
        request = RequestBody.create("application/json".toMediaType(), jsonBody.toString())
    }
}
