package com.cytefen.android.framework.model

/**
 * The server regions an account can live in; the name is the key of the region's entry in the
 * URL configuration.
 */
enum class ServerRegion {
    COMMERCIAL_US,
    EUROPE,
    GOV_US,
}
