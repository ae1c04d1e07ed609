/*
 * Adapts a plain function into a lifecycle Observer, passing each changed value straight to it.
 */
package com.cytefen.android.home.search

import androidx.lifecycle.Observer

private class SearchFragmentObserver<Type>(private val function: (Type) -> Unit) : Observer<Type> {
    override fun onChanged(value: Type) {
        function.invoke(value)
    }
}
