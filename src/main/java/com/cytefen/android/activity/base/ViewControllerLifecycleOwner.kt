/*
 * Drives an AndroidX LifecycleRegistry from the ViewController callbacks, so observers of this
 * controller see CREATED on onCreate, RESUMED after onStart and DESTROYED on onDestroy. Subclasses
 * must implement the remaining ViewController members.
 */
package com.cytefen.android.activity.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost

/**
 * A ViewController that implements the LifecycleOwner interface. This class doesn't provide
 * any other ViewController functionality.
 */
abstract class ViewControllerLifecycleOwner : LifecycleOwner, ViewController {
    private val _lifecycle: LifecycleRegistry by lazy { LifecycleRegistry(this) }

    override val lifecycle: Lifecycle
        get() = _lifecycle

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        _lifecycle.currentState = Lifecycle.State.CREATED
    }

    override fun onStart() {
        _lifecycle.currentState = Lifecycle.State.STARTED
        // Setting STARTED and then RESUMED in one call moves observers through both start and
        // resume events.
        _lifecycle.currentState = Lifecycle.State.RESUMED
    }

    override fun onDestroy(isResumable: Boolean) {
        _lifecycle.currentState = Lifecycle.State.DESTROYED
    }
}
