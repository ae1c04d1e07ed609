/*
 * Connection callbacks; a refresh request may omit both the grid ids and the cause.
 */
package com.cytefen.mobileshared.sheetengine.events

interface GridEventsConnectionListener {
    fun onSuccessfulSubscription()
    fun onEventsReceived()

    fun onGridRefreshRequired(gridId: List<Long>? = null, exception: Exception? = null)
}
