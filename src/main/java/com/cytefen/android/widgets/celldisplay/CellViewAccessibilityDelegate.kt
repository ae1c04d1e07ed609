/*
 * Supplies the text that accessibility services read for a CellView. One value is picked from the
 * cell and added to events and node info. getText makes the choice for all three overrides, and
 * each runs after the platform's default handling, so the cell text is added to what the default
 * already set. Every host is cast to CellView, so using this delegate on another view type throws
 * ClassCastException.
 */
package com.cytefen.android.widgets.celldisplay

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

class CellViewAccessibilityDelegate : View.AccessibilityDelegate() {

    /**
     * Priority is string descriptor, then image descriptor, then symbol value, then the
     * multi-string values joined with ", ". It is null when none is set, and callers then add
     * nothing.
     */
    private fun getText(cellView: CellView) = if (cellView.stringDescriptor != null) {
        cellView.stringDescriptor
    } else if (cellView.imageDescriptor != null) {
        cellView.imageDescriptor
    } else if (cellView.symbolValue != null) {
        cellView.symbolValue
    } else if (cellView.multiStringValues != null) {
        cellView.multiStringValues?.joinToString()
    } else {
        null
    }


    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(host, event)
        val cellView = host as CellView
        getText(cellView)?.let { event.text.add(it) }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        val cellView = host as CellView

        getText(cellView)?.let { text -> info.text = text }
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        val cellView = host as CellView

        // The contains check keeps the text from appearing twice in the event's text list.
        getText(cellView)?.let { if (!event.text.contains(it)) event.text.add(it) }
    }
}
