/*
 * Supplies constant retry delays: 3000 by default and 20000 when the server is unavailable.
 */
package com.cytefen.mobileshared.sheetengine.events

class DefaultGridEventsProviderConfiguration: GridEventsProviderConfiguration {
    override val defaultRetryDelay: Long = 3000L
    override val serverUnavailableRetryDelay: Long = 20000L

    companion object
}
