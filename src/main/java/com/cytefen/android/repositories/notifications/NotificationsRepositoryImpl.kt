/*
 * Keeps a local Room table of notifications in step with the server and exposes it as flows for
 * the UI. refreshNotifications fills an empty table with a full paged download; otherwise it
 * fetches status-only pages, deletes local rows missing from them and patches changed statuses,
 * falling back to a full download when the first update is not stored locally. Deletion has two
 * phases: deleteAsync and deleteAllAsync flag rows as pending and enqueue a task, while delete and
 * deleteThrough remove rows on the server and then locally. A throttle flag kept in default shared
 * preferences is snoozed after each successful refresh and reset by markAsStale, and a state flow
 * reports whether the notification service answered.
 */
package com.cytefen.android.repositories.notifications

import android.content.Context
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository.NotificationDetails
import com.cytefen.android.repositories.notifications.NotificationsRepository.NotificationItem
import com.cytefen.android.repositories.notifications.data.DeleteNotification
import com.cytefen.android.repositories.notifications.data.NotificationTasksDataSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

class NotificationsRepositoryImpl(
    private val accountInfoRepository: AccountInfoRepository,
    private val authProvider: AuthProvider,
    applicationContext: Context,
    database: CytefenRoomDatabase,
    private val notificationTasksDataSource: NotificationTasksDataSource,
    private val dispatcher: CoroutineDispatcher,
) : NotificationsRepository {
    private val notificationsDao = database.notificationsDao()
    /**
     * Read on every access, so a change to the commenter permission takes effect on the next
     * downloadNotification call, which passes this value to fetchNotification.
     */
    val fetchNotificationApiLevel: Int
        get() = if (accountInfoRepository.getCommenterPermissionEnabled()) {
            6
        } else {
            5
        }

    // Rows flagged by deleteAsync or deleteAllAsync are hidden until their deletion task removes them.
    private val allNotificationsFlow: Flow<List<NotificationItem>> =
        notificationsDao.getNotificationsByCreatedAtDesc().map { items -> items.filterNot { it.pendingDeletion }.map { it.toRepositoryItem() } }
    /**
     * Same pending-deletion filter as the full list, applied to the request-only query.
     */
    private val requestsNotificationsFlow: Flow<List<NotificationItem>> =
        notificationsDao.getRequestNotificationsByCreatedAtDesc().map { items -> items.filterNot { it.pendingDeletion }.map { it.toRepositoryItem() } }
    private val unseenNotificationCountFlow: Flow<Int> = notificationsDao.getUnseenNotificationCountFlow()
    override fun getAllNotificationsFlow() = allNotificationsFlow
    override fun getRequestsNotificationsFlow() = requestsNotificationsFlow
    override fun getUnseenNotificationCountFlow() = unseenNotificationCountFlow

    /**
     * Starts as true so the service is treated as available until a refresh fails with one of the
     * error codes checked in refreshNotifications.
     */
    private val _notificationServiceAvailableFlow: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private val notificationServiceAvailableFlow: StateFlow<Boolean> = _notificationServiceAvailableFlow.asStateFlow()
    override fun getNotificationServiceAvailableFlow() = notificationServiceAvailableFlow

    /**
     * Backed by the default shared preferences, so the throttle state outlives this object.
     */
    private val notificationsThrottle = ThrottledNotificationsRefreshFlag(
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
    )
    /**
     * Runs on the injected dispatcher. On success it marks the service available and snoozes the
     * throttle; a failure leaves the throttle unchanged, so isStale keeps its earlier answer.
     */
    override suspend fun refreshNotifications() {
        withContext(dispatcher) {
            try {
                if (notificationsDao.isEmpty()) {
                    val downloadedNotifications = downloadNotifications()
                    val notificationsDatabaseItems = downloadedNotifications.map { it.toDatabaseItem() }
                    notificationsDao.insert(notificationsDatabaseItems)
                } else {
                    // Local ids absent from the update pages count as deleted on the server, e.g.
                    // local [10, 9, 8] against updates [10, 8] deletes 9.
                    val downloadedUpdates = downloadNotificationUpdates()
                    val currentIds = notificationsDao.getNotificationIds()
                    val deletedNotifications = currentIds.filter { currentId ->
                        downloadedUpdates.none { downloadedUpdate ->
                            downloadedUpdate.id == currentId
                        }
                    }
                    notificationsDao.deleteAll(deletedNotifications)
                    // The newest update is not stored locally yet, so reload the full list
                    if (downloadedUpdates.isNotEmpty() && notificationsDao.lookup(downloadedUpdates.first().id) == null) {
                        val downloadedNotifications = downloadNotifications()
                        val notificationsDatabaseItems = downloadedNotifications.map { it.toDatabaseItem() }
                        notificationsDao.insert(notificationsDatabaseItems)
                    } else {
                        // Each update does a separate lookup, and rows missing locally are skipped
                        // rather than inserted.
                        val statusChangedItems = downloadedUpdates.filter {
                            val item = notificationsDao.lookup(it.id)
                            item != null && item.status != it.notificationStatus.toDatabaseStatus()
                        }
                        updateNotificationsStatus(statusChangedItems)
                    }
                    // Clears every pending flag after each incremental sync, so a row flagged for
                    // deletion but still sent by the server shows again in the flows.
                    notificationsDao.unmarkAllAsPendingDeletion()
                }

                _notificationServiceAvailableFlow.value = true
                notificationsThrottle.snooze()
            } catch (e: CallException) {
                if (e.errorCode == 4001 ||
                    e.errorCode == 4000
                ) {
                    _notificationServiceAvailableFlow.value = false
                }
                throw e
            } catch (e: Exception) {
                Logger.e(e, "[MBUG-00155] CRASH: " + this@NotificationsRepositoryImpl::class.simpleName + " - refreshNotifications")
                throw e
            }
        }
    }

    /**
     * Only resets the throttle flag; nothing is downloaded until refreshNotifications runs.
     */
    override fun markAsStale() {
        notificationsThrottle.reset()
    }

    override suspend fun isStale(): Boolean {
        return notificationsThrottle.get()
    }

    override suspend fun markAsReadLocal(notificationId: Long) {
        notificationsDao.markAsRead(notificationId)
    }

    /**
     * Blocks the calling thread until the whole refresh, including every page request, has
     * finished.
     */
    override fun blockingRefreshNotifications() = runBlocking { refreshNotifications() }

    /**
     * Builds a new service on each access and throws IllegalStateException when there is no
     * Retrofit instance for the current token.
     */
    val apiService: NotificationsApiService
        get() = authProvider.getRetrofitForCurrentToken(false)?.create(NotificationsApiService::class.java)
            ?: error("must be logged in to get NotificationsApiService")

    /**
     * Pages start after the last id of the previous page. rawApiCall returning null ends the loop
     * with a null result, which is turned into HttpRetryCountExceeded.
     */
    suspend fun downloadNotifications(downloadOnlyNewerThanId: Long? = null): List<NotificationsData.Notification> {
        val service = apiService
        val pages = mutableListOf<List<NotificationsData.Notification>>()
        var lastId: Long? = null
        FirebaseReporter.startTrace(UILabel.NOTIFICATIONS_DOWNLOAD)
        var result = rawApiCall { service.fetchSummaries(startAfterNotificationId = lastId) }
        while (result != null) {
            // Only keep notifications newer than the given id; reaching it ends the paging
            if (downloadOnlyNewerThanId != null) {
                // With downloadOnlyNewerThanId 40 and page ids [45, 42, 40, 38], this keeps [45,
                // 42].
                pages.add(result.notifications.takeWhile { it.id != downloadOnlyNewerThanId })
            } else {
                pages.add(result.notifications)
            }
            lastId = result.notifications.lastOrNull()?.id
            FirebaseReporter.incrementMetric(UILabel.NOTIFICATIONS_DOWNLOAD, UILabel.NOTIFICATIONS_DOWNLOAD_METRIC_PAGECOUNT, 1)
            // A page shortened by takeWhile has a different size from the server page, so reaching
            // the known id stops paging even when more pages are available.
            result = if (result.moreAvailable && pages.last().size == result.notifications.size) {
                rawApiCall { service.fetchSummaries(startAfterNotificationId = lastId) }
            } else {
                // Break leaves result non-null, so the check after the loop only fires when a
                // request returned null.
                break
            }
        }
        if (result == null) throw HttpRetryCountExceeded()
        FirebaseReporter.stopTrace(UILabel.NOTIFICATIONS_DOWNLOAD)
        return pages.flatten()
    }

    /**
     * Same paging as downloadNotifications with no cutoff id, so it walks every page the server
     * reports.
     */
    suspend fun downloadNotificationUpdates(): List<NotificationsStatusData.Notification> {
        val service = apiService
        val pages = mutableListOf<List<NotificationsStatusData.Notification>>()
        var lastId: Long? = null
        FirebaseReporter.startTrace(UILabel.NOTIFICATIONS_DOWNLOAD_UPDATES)
        var result = rawApiCall { service.fetchSummariesStatusOnly(startAfterNotificationId = lastId) }
        while (result != null) {
            pages.add(result.notifications)
            lastId = result.notifications.lastOrNull()?.id
            FirebaseReporter.incrementMetric(
                UILabel.NOTIFICATIONS_DOWNLOAD_UPDATES,
                UILabel.NOTIFICATIONS_DOWNLOAD_UPDATES_METRIC_PAGECOUNT,
                1
            )
            result =
                if (result.moreAvailable) rawApiCall { service.fetchSummariesStatusOnly(startAfterNotificationId = lastId) } else break
        }
        if (result == null) throw HttpRetryCountExceeded()
        FirebaseReporter.stopTrace(UILabel.NOTIFICATIONS_DOWNLOAD_UPDATES)
        return pages.flatten()
    }

    /**
     * Writes one DAO status update per entry, with no batching.
     */
    suspend fun updateNotificationsStatus(notificationStatuses: List<NotificationsStatusData.Notification>) {
        notificationStatuses.forEach {
            val update = NotificationsDatabaseItemStatusUpdate(it.id, it.notificationStatus.toDatabaseStatus())
            notificationsDao.updateStatus(update)
        }
    }

    /**
     * With an empty table there is no id to page back to, so it falls back to a full refresh.
     */
    override suspend fun downloadNewNotifications() {
        withContext(dispatcher) {
            val latestNotificationId = notificationsDao.getLatestNotificationId()
            if (latestNotificationId == null) {
                refreshNotifications()
            } else {
                // Only notifications listed before the latest local id are fetched and inserted.
                val downloadedNotifications = downloadNotifications(latestNotificationId)
                val notificationsDatabaseItems = downloadedNotifications.map { it.toDatabaseItem() }
                notificationsDao.insert(notificationsDatabaseItems)
            }
        }
    }

    /**
     * Inserts the fetched item locally as well, and attaches the template details from the
     * response to the returned item.
     */
    override suspend fun downloadNotification(notificationId: Long): NotificationItem =
        withContext(dispatcher) {
            val service = apiService
            val downloaded =
                rawApiCall { service.fetchNotification(notificationId, fetchNotificationApiLevel) }
                    ?: throw HttpRetryCountExceeded()
            val databaseItem = downloaded.toDatabaseItem()
            notificationsDao.insert(databaseItem)
            return@withContext databaseItem.toRepositoryItem(NotificationDetails(downloaded.details?.template))
        }

    /**
     * Does nothing when no unseen notification exists. The local update runs before the server
     * call, so a failing call leaves local rows already changed.
     */
    override suspend fun markUnseenAsUnread() {
        withContext(dispatcher) {
            notificationsDao.getLatestUnseenNotificationId()?.let {
                notificationsDao.markUnseenAsUnread()
                apiService.markUnseenAsUnreadThrough(it)
            }
        }
    }

    override suspend fun lookup(notificationId: Long): NotificationItem? =
        withContext(dispatcher) {
            notificationsDao.lookup(notificationId)?.toRepositoryItem()
        }

    /**
     * Blocks the calling thread for the duration of the lookup.
     */
    override fun blockingLookup(notificationId: Long): NotificationItem? =
        runBlocking {
            lookup(notificationId)
        }

    /**
     * The flag hides the row from both list flows right away, before the queued task runs.
     */
    override suspend fun deleteAsync(notificationId: Long) {
        withContext(dispatcher) {
            notificationsDao.markAsPendingDeletion(notificationId)
            notificationTasksDataSource.enqueueAsyncDeletionTask(DeleteNotification.Single(notificationId))
        }
    }

    override suspend fun deleteAllAsync() {
        withContext(dispatcher) {
            // The id is read before flagging so the enqueued task covers exactly the rows present
            // now; with an empty table no task is enqueued.
            val latestId = notificationsDao.getLatestNotificationId()
            notificationsDao.markAllAsPendingDeletion()
            if (latestId != null)
                notificationTasksDataSource.enqueueAsyncDeletionTask(DeleteNotification.Through(latestId))
        }
    }

    /**
     * The server call comes first, so if it throws, the local row stays.
     */
    override suspend fun delete(notificationId: Long) {
        withContext(dispatcher) {
            apiService.deleteNotification(notificationId)
            notificationsDao.delete(notificationId)
        }
    }

    /**
     * Server first, then the local rows up to throughId are removed; a failure in the server call
     * keeps local rows.
     */
    override suspend fun deleteThrough(throughId: Long) {
        withContext(dispatcher) {
            apiService.deleteAllNotificationsThrough(throughId)
            notificationsDao.deleteThrough(throughId)
        }
    }
}
