/*
 * Defines the toolbar's view-type constants. Each is a layout resource ID, which keeps them
 * distinct, and ToolbarRecyclerView chooses span sizes and spacing by these values.
 */
@file:JvmName("ToolbarRecyclerViewKt")

package com.cytefen.android.activity.sheet

import com.cytefen.android.R

@JvmField val TOOLBAR_HEADER = R.layout.grid_toolbar_header
@JvmField val TOOLBAR_DESCRIPTION = R.layout.grid_toolbar_description
@JvmField val TOOLBAR_HORIZONTAL_SEPARATOR = R.layout.grid_toolbar_horizontal_separator
/**
 * Neither the span lookup nor the decorations treat this type specially, so it takes one span and
 * zero offsets.
 */
@JvmField val TOOLBAR_VERTICAL_SEPARATOR_PARTIAL = R.layout.grid_toolbar_vertical_separator_partial
@JvmField val TOOLBAR_HORIZONTAL_SEPARATOR_PARTIAL = R.layout.grid_toolbar_horizontal_separator_partial
@JvmField val TOOLBAR_ENTRY_TYPE_ACTION_ENTRY = R.layout.grid_toolbar_action_entry
@JvmField val TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_PROOF = R.layout.grid_toolbar_action_entry_proof
@JvmField val TOOLBAR_ENTRY_TYPE_ACTION_ICON = R.layout.grid_toolbar_action_icon
@JvmField val TOOLBAR_ENTRY_TYPE_ACTION_ICON_WITH_COUNT = R.layout.grid_toolbar_action_icon_with_count
@JvmField val TOOLBAR_ENTRY_TYPE_ACTION_ENTRY_WITH_COUNT = R.layout.grid_toolbar_action_entry_with_count
