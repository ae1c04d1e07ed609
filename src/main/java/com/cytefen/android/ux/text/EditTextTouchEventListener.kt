/*
 * Receives touch events that SelectionListenableEditText forwards after its own handling.
 */
package com.cytefen.android.ux.text

import android.view.MotionEvent

interface EditTextTouchEventListener {
    fun onTouchEvent(event: MotionEvent)
}
