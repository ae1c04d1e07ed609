package com.cytefen.android.ux.text

/**
 * Notified after SelectionListenableEditText's selection changes.
 */
interface EditTextSelectionChangedListener {
    fun onSelectionChanged(selStart: Int, selEnd: Int)
}
