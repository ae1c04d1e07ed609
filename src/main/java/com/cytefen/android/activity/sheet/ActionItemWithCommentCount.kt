/*
 * Pairs an action item with an optional add action as an Entry.
 */
package com.cytefen.android.activity.sheet

data class ActionItemWithCommentCount(val item: ActionItem, val addAction: ActionItem? = null) : Entry
