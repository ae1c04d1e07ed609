/*
 * Mirrors one swappable LiveData source; a single observer copies its values here, is moved by
 * updateSource, and is attached or removed as activity changes.
 */
package com.cytefen.android.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class SingleSourceLiveData<T> : LiveData<T>() {
    private val mediator = Observer<T> { value = it }
    private var _callback: Detachable? = null
    private var _source: LiveData<T>? = null

    fun updateSource(source: LiveData<T>, callback: Detachable? = null) {
        // The old source loses the observer and is cancelled if it is Cancellable; only then is
        // the old callback detached.
        _source?.let {
            it.removeObserver(mediator)
            if (it is Cancellable) {
                it.cancel()
            }
        }

        _callback?.detach()

        _source = source
        _callback = callback

        source.observeForever(mediator)
    }

    override fun onActive() {
        _source?.observeForever(mediator)
    }

    override fun onInactive() {
        _source?.removeObserver(mediator)
    }
}
