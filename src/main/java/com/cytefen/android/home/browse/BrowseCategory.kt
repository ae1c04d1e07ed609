package com.cytefen.android.home.browse

/**
 * The sub-tabs of Browse, stored by name as the last one viewed.
 */
enum class BrowseCategory {
    WORKSPACES,
    SHEETS,
}
