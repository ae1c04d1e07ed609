/*
 * Wraps a single action item so it can be listed as an Entry.
 */
package com.cytefen.android.activity.sheet

data class ActionItemWithProofVersion(val item: ActionItem) : Entry
