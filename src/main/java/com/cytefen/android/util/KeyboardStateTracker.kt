package com.cytefen.android.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Follows the soft keyboard of an activity: after each layout of rootView, the part of the screen below the
 * window's visible frame is taken as the keyboard. More than a seventh of the screen counts as open (smaller
 * gaps are navigation or status bars).
 */
class KeyboardStateTracker(private val activity: Activity, private val rootView: View) {
    enum class Status {
        OPEN,
        CLOSED
    }

    data class KeyboardState(val status: Status, val height: Int)

    val screenHeight: Int
        get() = activity.window.decorView.rootView.height

    private val state = MutableStateFlow(KeyboardState(Status.CLOSED, 0))

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val height = (screenHeight - visible.bottom).coerceAtLeast(0)
        state.value = if (height > screenHeight / 7) KeyboardState(Status.OPEN, height) else KeyboardState(Status.CLOSED, 0)
    }

    /**
     * Calls observer with the current state and then with each change, until the caller's coroutine ends.
     */
    suspend fun addKeyboardStateObserver(observer: (KeyboardState) -> Unit) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        state.collect(KeyboardStateObserverCollector(observer))
    }

    fun removeKeyboardStateObserver() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
