package com.cytefen.mobileshared.sheetengine.events

/**
 * A class that listens to grid events, its purpose is to
 * register/unregister listeners manage events retry strategy
 * receive and process events and notify subscribed clients of changes.
 * Alternatively, it can provide notifications informing the client that the
 * specified grid's data has changed and need to be retrieved from the server again.
 * The returned session instance is used for subscriptions, unsubscribing and providing
 * client specific failure handling logic.
 */
interface GridEventsProvider {

    /**
     * Starts listening to events
     */
    fun startListeningToEvents()

    /**
     * Stops listening to events
     */
    fun stopListeningToEvents()

    /**
     * Subscribes to events
     */
    fun subscribe(gridIds: List<Long>, isReport: Boolean, gridEventsListener: GridEventsConnectionListener): EventsProviderSession

    /**
     * Unsubscribes the client identified by [session] from further change notifications.
     */
    fun unsubscribe(session: EventsProviderSession)

    /**
     * This method should be triggered after data related to the [refreshedGridId] is refreshed.
     */
    fun onGridRefreshComplete(refreshedGridId: List<Long>)
}
