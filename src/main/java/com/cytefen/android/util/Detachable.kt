package com.cytefen.android.util

/**
 * An instance which can optionally be detached
 */
interface Detachable {
    /**
     * Release any references to the [android.view.View] for this [Detachable]
     */
    fun detach()
}
