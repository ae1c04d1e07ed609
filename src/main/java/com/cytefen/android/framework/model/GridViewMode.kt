package com.cytefen.android.framework.model

/**
 * The ways a sheet can be shown; the name is what settings and intents store.
 */
enum class GridViewMode {
    Grid,
    Card,
    List,
    Gantt,
    Calendar,
    Mobile,
    ListActionView,
}
