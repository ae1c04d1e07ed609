package com.cytefen.android.framework.sheetengine.events

import com.cytefen.mobileshared.sheetengine.events.GridEventsConnectionListener

/**
 * The grid events receiver implementation which acts as the implementation of the
 * [GridEventsConnectionListener] KMM interface and delegates all the events handling function
 * calls to the [coordinator].
 */
class GridEventsConnectionListenerImpl(
  val coordinator: GridEventsCoordinator
) : GridEventsConnectionListener {

  override fun onEventsReceived() {
    coordinator.processEvents()
  }

  /**
   * A successful subscription causes no coordinator action.
   */
  override fun onSuccessfulSubscription() {
  }

  /**
   * gridId and exception are ignored. Every refresh request becomes one coordinator call.
   */
  override fun onGridRefreshRequired(gridId: List<Long>?, exception: Exception?) {
    coordinator.gridRefreshRequired()
  }
}
