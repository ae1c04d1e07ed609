package com.cytefen.android.activity.sheet.view.mobile

/**
 * Refreshing the grid state.
 */

interface RefreshingState : State
