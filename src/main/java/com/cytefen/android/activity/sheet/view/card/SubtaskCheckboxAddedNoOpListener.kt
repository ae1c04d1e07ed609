/*
 * A SubtaskCheckboxAddedListener that ignores the added event.
 */
package com.cytefen.android.activity.sheet.view.card

internal class SubtaskCheckboxAddedNoOpListener : BoardController.SubtaskCheckboxAddedListener {
    override fun onSubtaskCheckboxAdded() {
        // Nothing to do
    }
}
