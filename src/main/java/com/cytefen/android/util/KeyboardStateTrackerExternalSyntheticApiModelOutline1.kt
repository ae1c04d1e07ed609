/*
 * Declares an internal class with no members, state or behavior.
 */
package com.cytefen.android.util

internal class KeyboardStateTrackerExternalSyntheticApiModelOutline1
