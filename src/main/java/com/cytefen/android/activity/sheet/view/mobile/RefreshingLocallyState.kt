package com.cytefen.android.activity.sheet.view.mobile

/**
 * Refreshing the grid using only local information
 */

interface RefreshingLocallyState : State
