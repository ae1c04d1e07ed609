package com.cytefen.android.util

import com.cytefen.android.util.KeyboardStateTracker.KeyboardState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A simple implementation of a [FlowCollector] that delegates collected values to an observer function.
 */
class KeyboardStateObserverCollector(private val observer: (KeyboardState) -> Unit) : FlowCollector<KeyboardState> {
    /**
     * Calls the observer directly. Anything it throws propagates to the collecting coroutine.
     */
    override suspend fun emit(value: KeyboardState) {
        observer(value)
    }
}
