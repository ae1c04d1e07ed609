/*
 * A session exposes only the cache that holds its processed event batches.
 */
package com.cytefen.mobileshared.sheetengine.events

interface EventsProviderSession {
    val processedGridEventsCache: ProcessedGridEventsCache
}
