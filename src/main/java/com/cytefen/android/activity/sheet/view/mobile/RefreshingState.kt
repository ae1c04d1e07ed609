package com.cytefen.android.activity.sheet.view.mobile

/**
 * Refreshing the grid state.
 */

internal interface RefreshingState : State
