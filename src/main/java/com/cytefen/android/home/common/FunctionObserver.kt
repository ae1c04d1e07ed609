/*
 * Wraps a lambda as a LiveData Observer whose equality and hash code follow the wrapped function,
 * so separate wrappers of the same lambda compare equal.
 */
package com.cytefen.android.home.common

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val delegate: (item: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = delegate

    /**
     * Any observer that also exposes a function delegate is compared by that delegate, not by
     * wrapper identity.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()

    override fun onChanged(item: Any?) = delegate(item)
}
