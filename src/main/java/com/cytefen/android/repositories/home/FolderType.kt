package com.cytefen.android.repositories.home

/**
 * Ids of folders the home table knows without a server row; the personal folder has the personal
 * sheets folder database id.
 */
enum class FolderType(val folderId: String) {
    PERSONAL_FOLDER("-1")
}
