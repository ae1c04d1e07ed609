package com.cytefen.android.framework.model

/**
 * A user's access level on an item, as the server names it.
 */
enum class PermissionLevel {
    VIEWER,
    COMMENTER,
    EDITOR,
    EDITOR_SHARE,
    ADMIN,
    OWNER,
}
