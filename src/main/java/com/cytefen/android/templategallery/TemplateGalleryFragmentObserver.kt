/*
 * Wraps a lambda as a LiveData Observer whose onChanged passes each value straight to it. Equality
 * and hash code come from the wrapped function, so two wrappers around the same function compare
 * equal and hash alike.
 */
package com.cytefen.android.templategallery

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class TemplateGalleryFragmentObserver<T> : Observer<T>, FunctionAdapter {
    private val function: (T) -> Unit

    constructor(function: (T) -> Unit) {
        this.function = function
    }

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals( other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == (other as FunctionAdapter).functionDelegate
        } else false
    }

    override fun hashCode(): Int { return functionDelegate.hashCode() }

    override fun getFunctionDelegate(): kotlin.Function<*> = function

}
