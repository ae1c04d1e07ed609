/*
 * Drives the notification details view model through an in-memory repository and a test dispatcher
 * tied to runTest's scheduler. With that dispatcher, main-dispatcher work waits until
 * advanceUntilIdle is called. Each test opens on notification 4 of the list 5, 4, 3 and collects
 * the details state in the background. It then navigates or deletes, and checks both the state and
 * the ids the repository was asked to delete. The second test issues its delete before advancing,
 * to check that the delete acts on the notification just moved to.
 */
package com.cytefen.android.activity.notifications

import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository.NotificationItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The notification details screen moves to the older or newer notification, and after a
 * delete shows the next one, over the list the repository holds (newest first).
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationDetailViewModelTest {

    /** The repository's list of notifications; a delete removes one from it. */
    private class StoredNotifications(ids: List<Long>) : NotificationsRepository {
        /**
         * Kept in the order given, newest first; each new value is emitted to whoever collects the
         * flows below.
         */
        val all = MutableStateFlow(ids.map { item(it) })
        /**
         * Holds ids in the order deleteAsync received them, so a test can check exactly which
         * notification was deleted.
         */
        val deleted = mutableListOf<Long>()

        override fun getAllNotificationsFlow(): Flow<List<NotificationItem>> = all
        /**
         * Both tabs' flows share this one list, so a delete shows in whichever flow the view model
         * reads.
         */
        override fun getRequestsNotificationsFlow(): Flow<List<NotificationItem>> = all
        override suspend fun deleteAsync(notificationId: Long) {
            deleted += notificationId
            // Assigning a new list, rather than changing the old one in place, is what makes the
            // state flow emit the shorter list.
            all.value = all.value.filter { it.id != notificationId }
        }

        /**
         * The remaining members throw, so any call the view model makes to them fails the test.
         */
        override fun blockingLookup(notificationId: Long) = throw UnsupportedOperationException()
        override fun blockingRefreshNotifications() = throw UnsupportedOperationException()
        override suspend fun delete(notificationId: Long) = throw UnsupportedOperationException()
        override suspend fun deleteAllAsync() = throw UnsupportedOperationException()
        override suspend fun deleteThrough(throughId: Long) = throw UnsupportedOperationException()
        override suspend fun downloadNewNotifications() = throw UnsupportedOperationException()
        override suspend fun downloadNotification(notificationId: Long) = throw UnsupportedOperationException()
        override fun getNotificationServiceAvailableFlow(): StateFlow<Boolean?> = throw UnsupportedOperationException()
        override fun getUnseenNotificationCountFlow(): Flow<Int> = throw UnsupportedOperationException()
        override suspend fun isStale() = throw UnsupportedOperationException()
        override suspend fun lookup(notificationId: Long) = throw UnsupportedOperationException()
        override suspend fun markAsReadLocal(notificationId: Long) = throw UnsupportedOperationException()
        override fun markAsStale() = throw UnsupportedOperationException()
        override suspend fun markUnseenAsUnread() = throw UnsupportedOperationException()
        override suspend fun refreshNotifications() = throw UnsupportedOperationException()

        /**
         * createdAt equals the id, so a larger id is also the newer notification.
         */
        private fun item(id: Long) = NotificationItem(
            createdAt = id, id = id, message = null, subject = "Notification $id", subtype = null,
            tabType = "ALL", title = null, triggeredByDisplayName = "Ann", triggeredByImageId = null,
            triggeredByJson = null, type = "BASIC", unread = true, details = null,
        )
    }

    @After
    fun resetMainDispatcher() {
        // setMain is called inside each test, so the main dispatcher is restored after every test.
        Dispatchers.resetMain()
    }

    @Test
    fun movesToOlderAndNewerAndShowsTheNextAfterADelete() = runTest {
        // Sharing runTest's scheduler lets advanceUntilIdle run the view model's main-dispatcher
        // work and skip its delays in virtual time.
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        val repository = StoredNotifications(listOf(5L, 4L, 3L))
        // As NotificationDetailsActivity builds it: opened on notification 4 from the All tab.
        val viewModel = NotificationsViewModelFactory(4L, false, repository)
            .create(NotificationDetailViewModel::class.java)
        // Collecting in backgroundScope keeps the state flow fed while the test runs; runTest
        // cancels that scope when the test ends.
        val collecting = viewModel.notificationDetailsStateFlow.launchIn(backgroundScope)
        advanceUntilIdle()
        // The state reads current, older, newer: from 4 in the list 5, 4, 3, the older is 3 and
        // the newer is 5.
        assertEquals(NotificationDetailsState.WithNotifications(4L, 3L, 5L), viewModel.notificationDetailsStateFlow.value)

        viewModel.onNavigateNotification(NavigateNotification.OLDER)
        advanceUntilIdle()
        assertEquals(NotificationDetailsState.WithNotifications(3L, null, 4L), viewModel.notificationDetailsStateFlow.value)

        // Deleting the oldest shows the newer neighbour, since there is no older one.
        viewModel.onClearCurrentNotification()
        advanceUntilIdle()
        assertEquals(listOf(3L), repository.deleted)
        assertEquals(NotificationDetailsState.WithNotifications(4L, null, 5L), viewModel.notificationDetailsStateFlow.value)
        collecting.cancel()
    }

    @Test
    fun aDeleteRightAfterMovingDeletesTheShownOneAndShowsItsNeighbour() = runTest {
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        val repository = StoredNotifications(listOf(5L, 4L, 3L))
        val viewModel = NotificationsViewModelFactory(4L, false, repository)
            .create(NotificationDetailViewModel::class.java)
        val collecting = viewModel.notificationDetailsStateFlow.launchIn(backgroundScope)
        advanceUntilIdle()

        // Older, then delete, within the screen's debounce: notification 3 goes and 4 shows again.
        viewModel.onNavigateNotification(NavigateNotification.OLDER)
        viewModel.onClearCurrentNotification()
        advanceUntilIdle()
        assertEquals(listOf(3L), repository.deleted)
        assertEquals(NotificationDetailsState.WithNotifications(4L, null, 5L), viewModel.notificationDetailsStateFlow.value)
        collecting.cancel()
    }
}
