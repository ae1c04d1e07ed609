package com.cytefen.android.pushnotifications

import com.cytefen.android.repositories.notifications.NotificationsRepository
import kotlinx.coroutines.runBlocking

/**
 * Catching Exception also swallows CancellationException, so cancellation inside the download does
 * not reach the caller.
 */
@Suppress("SwallowedException")
fun downloadNewNotifications(notificationsRepository: NotificationsRepository) {
    try {
        // Blocks the calling thread until the download finishes.
        runBlocking {
            notificationsRepository.downloadNewNotifications()
        }
    } catch (e: Exception) {
        // Download failures are ignored.
    }
}
