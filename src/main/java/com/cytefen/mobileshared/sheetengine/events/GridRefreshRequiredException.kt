package com.cytefen.mobileshared.sheetengine.events

/**
 * Signals that server data on the grid identified by [gridId] has changed in a way that data
 * should be refreshed again.
 */
class GridRefreshRequiredException(val gridId: Long): Exception("Refresh required for grid $gridId.")
