package com.cytefen.android.widgets

/**
 * Marker interface with no members to implement.
 */
interface DeletePressedEventSource
