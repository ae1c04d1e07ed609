package com.cytefen.android.util

import com.cytefen.android.framework.model.ServerRegion

/**
 * Updates the server region
 */
interface ServerRegionUpdater {
    /**
     * Implementations switch to the given server region.
     */
    fun updateRegion(serverRegion: ServerRegion)
}
