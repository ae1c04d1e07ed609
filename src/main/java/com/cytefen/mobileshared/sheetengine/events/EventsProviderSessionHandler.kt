package com.cytefen.mobileshared.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.data.ServerGridEventData

/**
 * The provider's side of a session: what it subscribed to, where it stands, and how events reach
 * its batching.
 */
interface EventsProviderSessionHandler : EventsProviderSession {
    enum class SessionState {
        UNINITIALIZED,
        SUBSCRIBING,
        SUBSCRIBED,
        UNSUBSCRIBED
    }

    val gridIds: List<Long>
    val isReport: Boolean
    val gridEventsListener: GridEventsConnectionListener

    /** The id of the last subscribe message sent for this session. */
    var subscriptionMessageId: Int
    var sessionState: SessionState

    fun startBatching()
    fun stopBatching()
    fun addEvent(event: ServerGridEventData)
    fun clearEventData()
}
