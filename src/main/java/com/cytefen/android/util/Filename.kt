package com.cytefen.android.util

/**
 * Holds a file's name and extension separately.
 */
data class Filename(val name: String, val extension: String)
