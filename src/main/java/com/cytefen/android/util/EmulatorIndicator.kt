/*
 * An immutable pair of a metric label and a test-match flag, compared by value.
 */
package com.cytefen.android.util

data class EmulatorIndicator(val metricLabel: String, val matchesTest: Boolean)
