package com.cytefen.android.activity.discussion

import androidx.lifecycle.Observer

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * A special case of observer, which adapts a function based observer
 * callback into a proper observer interface implementation.
 *
 * @param T The type of `LiveData<T>` to observe for changes.
 *
 * @property function Function to receive the callback
 */
class ObserverFunctionAdapter<T> constructor(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Exposes the wrapped function so equals can compare two adapters by their functions.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?) =
    // equal when the other adapter wraps an equal function
        other is Observer<*> &&
        other is FunctionAdapter &&
        function == other.functionDelegate

    /**
     * Hashes only the function, matching equals, so adapters over one function act as the same
     * key.
     */
    override fun hashCode() = function.hashCode()
}
