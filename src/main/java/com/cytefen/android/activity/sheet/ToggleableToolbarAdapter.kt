package com.cytefen.android.activity.sheet

/**
 * Adapter for tabs with toolbar entries that can be toggled on or off
 *
 * @param toggleEntries Mapping from potentially toggleable [Entry]s to their toggle states.
 * @param orientation The orientation of the entries
 *
 */
open class ToggleableToolbarAdapter(private val toggleEntries: Map<Entry, Toggleability>, orientation: Int) : ToolbarAdapter(toggleEntries.keys.toTypedArray(), orientation) {

    /**
     * Removes all toggleable entries from the toolbar
     */
    fun hideToggleables() {
        // Only entries mapped to Toggleable are passed to removeEntry. AlwaysShown entries stay on
        // the toolbar.
        toggleEntries.forEach { entry ->
            if (entry.value == Toggleability.Toggleable) {
                removeEntry(entry.key)
            }
        }
    }

    /**
     * Toggleability options
     */
    enum class Toggleability {
        Toggleable,
        AlwaysShown
    }
}
