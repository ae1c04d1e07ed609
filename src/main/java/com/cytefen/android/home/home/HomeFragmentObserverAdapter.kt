package com.cytefen.android.home.home

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a function as an Observer. Equality follows the wrapped function, so two adapters around
 * the same function count as the same observer.
 */
class HomeFragmentObserverAdapter<T>(private val function: Function1<T, Unit>) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = this.function

    override fun onChanged(t: T) = function.invoke(t)

    override fun equals(other: Any?): Boolean {
        // If we're dealing with Observer<T>, then compare the extracted Functions
        // If they're the same, then the instances are equal
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.functionDelegate == (other as FunctionAdapter).functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        // Uses the same delegate as equals, so equal adapters hash alike.
        return this.functionDelegate.hashCode()
    }
}
