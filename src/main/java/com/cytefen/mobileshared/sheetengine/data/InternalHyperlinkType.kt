package com.cytefen.mobileshared.sheetengine.data

/** Bits 3 and 4 of a hyperlink's combined type. */
internal enum class InternalHyperlinkType(val value: Short) {
    CYTEFEN_OBJECT(0),
    URL(0x08),
    PENDING_DELETE(0x18);

    companion object {
        fun from(value: Short): InternalHyperlinkType = values().firstOrNull { it.value == value } ?: URL
    }
}
