/*
 * Fills accessibility events and node info for CellView hosts with text from one of the cell's
 * values. getText decides which value is used, and all three overrides add or set that text after
 * the platform defaults have run. Each override casts its host to CellView, so the delegate only
 * works on CellView instances.
 */
package com.cytefen.android.cellview

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * An AccessibilityDelegate with some special behavior for CellViews for accessibility.
 */
class CellViewAccessibilityDelegate : View.AccessibilityDelegate() {
    /**
     * Returns the first non-null value in a fixed order. For example, a cell that has both
     * stringDescriptor and symbolValue reports only stringDescriptor. List values are joined with
     * the default ", " separator. Returns null when none of the values is set.
     */
    fun getText(cellView: CellView): String? {
        return when {
            cellView.stringDescriptor != null -> cellView.stringDescriptor
            cellView.imageDescriptor != null -> cellView.imageDescriptor
            cellView.symbolValue != null -> cellView.symbolValue
            cellView.contactListValues != null -> {
                cellView.contactListValues?.joinToString { it.displayName }
            }
            cellView.multiStringValues != null -> {
                cellView.multiStringValues?.joinToString()
            }
            else -> null
        }
    }

    /**
     * Adds the text only if the event does not already hold it, so it is not spoken twice.
     */
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        getText(host as CellView)?.let { if (!event.text.contains(it)) event.text.add(it) }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Replaces whatever text the default node info set, but only when getText found a value.
        getText(host as CellView)?.let { info.text = it }
    }

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onInitializeAccessibilityEvent(host, event)
        // Unlike the populate path, this appends without checking for duplicates.
        getText(host as CellView)?.let { event.text.add(it) }
    }
}
