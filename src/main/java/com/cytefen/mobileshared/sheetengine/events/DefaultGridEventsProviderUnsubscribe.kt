/*
 * Sends an unsubscribe for the given session over the current websocket, if there is one. It holds
 * the provider's coroutine mutex while doing so.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger

import kotlinx.coroutines.sync.withLock

internal suspend fun DefaultGridEventsProvider.unsubscribe(session: EventsProviderSession) {
    val sessionHandler = session as EventsProviderSessionHandler
    coroutineMutex.withLock {
        webSocketClientSession?.let { clientSession ->
            try {
                clientSession.outgoing.unsubscribeIfNeeded(sessionHandler)
            } catch (e: Exception) {
                Logger.v { "Error unsubscribing:" + e.message }
            }
        }
    }
}
