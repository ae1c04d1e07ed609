/*
 * Receives key-down events that SelectionListenableEditText forwards after its own handling.
 */
package com.cytefen.android.ux.text

import android.view.KeyEvent

interface EditTextKeyDownListener {
    fun onKeyDown(keyCode: Int, event: KeyEvent)
}
