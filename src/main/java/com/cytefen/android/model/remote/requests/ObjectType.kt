/*
 * Object kinds for QuickAccessCall, each with the exact text sent as "type".
 */
package com.cytefen.android.model.remote.requests

enum class ObjectType(val toString: String) {
    SHEET("SHEET"),
    TEMPLATE_SET("TEMPLATE_SET")
}
