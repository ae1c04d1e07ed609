package com.cytefen.mobileshared.sheetengine.data

/** The state of a cell link. */
enum class StatusType {
    OK,
    BROKEN,
    INACCESSIBLE,
    NOT_SHARED,
    BLOCKED,
    CIRCULAR,
    INVALID,
    DISABLED;

    companion object {
        /** The status the server names; an unknown one is INVALID. */
        fun parseStatus(status: String): StatusType = values().firstOrNull { it.name == status } ?: INVALID
    }
}
