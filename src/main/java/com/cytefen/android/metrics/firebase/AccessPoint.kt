/*
 * Lists where a user reached a feature from, reported under the Access_Point label.
 */
package com.cytefen.android.metrics.firebase

// Access_Point
enum class AccessPoint(override val value: String) : Attribute {
    ALL("All"),
    ROW("Row"),
    NAV_BAR("Nav Bar"),
    PUSH_NOTIFICATION("Push Notification");

    override val label: String
        get() = "Access_Point"
}
