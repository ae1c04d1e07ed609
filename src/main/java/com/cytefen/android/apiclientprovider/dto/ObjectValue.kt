/*
 * Sealed root for field values read from JSON. The companion holds the key "objectType", which
 * tags object-shaped values, and the tag strings that subclasses pass in.
 */
package com.cytefen.android.apiclientprovider.dto

sealed class ObjectValue {
    companion object {
        const val TYPE_FIELD = "objectType"

        const val ABSTRACT_DATETIME = "ABSTRACT_DATETIME"
        const val CONTACT = "CONTACT"
        const val DATE = "DATE"
        const val DATETIME = "DATETIME"
        const val DURATION = "DURATION"
        const val MULTI_CONTACT = "MULTI_CONTACT"
        const val MULTI_PICKLIST = "MULTI_PICKLIST"
        const val PREDECESSOR_LIST = "PREDECESSOR_LIST"
    }
}
