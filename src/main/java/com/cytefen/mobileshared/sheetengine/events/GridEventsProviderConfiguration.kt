/*
 * Supplies two retry delays, one used specifically when the server is unavailable.
 */
package com.cytefen.mobileshared.sheetengine.events

interface GridEventsProviderConfiguration {
    val defaultRetryDelay: Long
    val serverUnavailableRetryDelay: Long
}
