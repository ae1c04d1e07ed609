package com.cytefen.mobileshared.sheetengine.data

/** How a display value is shown. */
enum class DisplayValueType {
    TEXT,
    MESSAGE,
    IMAGE,
    CONTACTS,
    MULTI_STRING
}
