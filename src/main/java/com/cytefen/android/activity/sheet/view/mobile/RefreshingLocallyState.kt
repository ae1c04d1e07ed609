package com.cytefen.android.activity.sheet.view.mobile

/**
 * Refreshing the grid using only local information
 */

internal interface RefreshingLocallyState : State
