/*
 * Records whether a refresh was needed and, if so, whether it was full or partial.
 */
package com.cytefen.android.metrics.firebase

// Required_Refresh
enum class RequiredRefresh(override val value: String) : Attribute {
    FULL("Yes - Full"),
    PARTIAL("Yes - Partial"),
    NO("No");

    override val label: String
        get() = "Required_Refresh"
}
