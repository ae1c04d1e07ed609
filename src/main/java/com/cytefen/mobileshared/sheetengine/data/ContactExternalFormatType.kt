package com.cytefen.mobileshared.sheetengine.data

/** Contacts as text: for display, or for copy and paste. */
enum class ContactExternalFormatType {
    DISPLAY,
    INTERCHANGE
}
