/*
 * Named camera zoom presets, each holding a float zoom level from 1 to 20.
 */
package com.cytefen.android.activity.location

enum class CameraZoom(val level: Float) {
    WORLD(1f),
    CONTINENT(5f),
    CITY(10f),
    STREETS(15f),
    BUILDINGS(20f)
}
