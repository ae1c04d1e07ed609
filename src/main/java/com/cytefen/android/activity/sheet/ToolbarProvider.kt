/*
 * Supplies the state a toolbar needs and receives its item clicks; ToolbarRecyclerView copies the
 * same provider onto its ToolbarAdapter.
 */
package com.cytefen.android.activity.sheet

import android.view.View

interface ToolbarProvider {
    fun getCommentThreadCount(): Int
    /**
     * While this returns false, ToolbarRecyclerView swallows every touch event.
     */
    fun isInteractive(): Boolean
    fun getProofVersion(): Int
    fun getDescription(): String?
    fun getAttachmentCount(): Int
    fun areHeadersEnabled(): Boolean
    fun isItemEnabled(item: ActionItem): Boolean
    fun hasUnreadComments(): Boolean
    fun shouldHideAddViews(): Boolean
    fun isSelectionEditable(): Boolean
    fun isSelectionLocked(): Boolean

    fun onItemClick(anchor: View, item: ActionItem)
    fun onItemLongClick(anchor: View, item: ActionItem)
}
