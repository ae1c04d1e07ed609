package com.cytefen.android.framework.providers

import com.cytefen.mobileshared.sheetengine.events.GridEventsProvider

/**
 * Methods to subscribe to grid events
 */
interface GridEventsConnectionProvider {

    /**
     * Each call creates a new provider for subscribing to grid events.
     */
    fun createGridEventsProvider(): GridEventsProvider?
}
