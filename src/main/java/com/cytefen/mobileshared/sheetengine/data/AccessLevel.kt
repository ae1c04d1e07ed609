package com.cytefen.mobileshared.sheetengine.data

/** The user's access to a sheet, lowest first, so levels compare by ordinal. */
enum class AccessLevel {
    VIEWER,
    COMMENTER,
    EDITOR,
    EDITOR_SHARE,
    ADMIN,
    OWNER;

    companion object {
        /** The level the server names (e.g. "EDITOR_SHARE"); a missing or unknown key gives VIEWER. */
        fun findByKey(key: String?): AccessLevel = values().firstOrNull { it.name == key } ?: VIEWER
    }
}
