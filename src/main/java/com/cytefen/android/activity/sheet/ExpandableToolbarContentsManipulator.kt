package com.cytefen.android.activity.sheet

import android.view.View

/**
 * ExpandableToolbar forwards these calls to the adapters of its quick and expanded toolbars.
 */
interface ExpandableToolbarContentsManipulator {
    /**
     * Sets the contents of the toolbar to the provided adapter.
     * @param quickToolbarAdapter the adapter representing the contents for the quick toolbar
     * @param expandedToolbarAdapter the adapter representing the contents of the expanded toolbar
     * @param quickToolbarContentDescription optional content description for the quick toolbar
     * @param expandedToolbarContentDescription optional content description for the expanded toolbar
     */
    fun setToolbarContents(quickToolbarAdapter: ToolbarAdapter?,
                           expandedToolbarAdapter: ToolbarAdapter,
                           quickToolbarContentDescription: Int?,
                           expandedToolbarContentDescription: Int?)

    /**
     * Toggles an item on the toolbar according to the given enabled state.
     * @param item item to toggle
     * @param enabled whether the item should be enabled
     */
    fun enableToolbarItem(item: ActionItem, enabled: Boolean)

    /**
     * Removes the provided item from the toolbar.
     * @param item item to remove
     */
    fun removeToolbarItem(item: ActionItem)

    /**
     * Removes the proof separator from the expanded toolbar.
     */
    fun removeProofSeparator()

    /**
     * Removes the description view from the toolbar.
     */
    fun removeDescription()

    /**
     * Hides the toggleable toolbar items.
     */
    fun hideToggleables()

    /**
     * Callbacks supplying the current state shown by the toolbar.
     */
    fun setAttachmentCount(attachmentCount: () -> Int)
    /**
     * Counts and flags are passed as functions, so the toolbar reads the current value each time
     * it asks. In ExpandableToolbar, each must be set before items are bound.
     */
    fun setCommentThreadCount(commentThreadCount: () -> Int)
    /**
     * Unlike the others, this is a plain value, fixed until the next call.
     */
    fun setShouldHideAddViews(shouldHideAddViews: Boolean)
    fun setProofVersion(proofVersion: () -> Int)
    fun setRowEditable(rowEditable: () -> Boolean)
    fun setSelectionLocked(selectionLocked: () -> Boolean)
    fun setUnreadComments(unreadComments: () -> Boolean)

    /**
     * Sets the click listener for the description url in the expanded toolbar.
     */
    fun setDescriptionUrlOnClickListener(listener: View.OnClickListener)
}
