package com.cytefen.android.repositories.home

/**
 * Ids of folders the home table knows without a server row; the personal folder has the personal
 * sheets folder database id. Constants, so that the DAO's queries can use them.
 */
object FolderType {
    object PERSONAL_FOLDER {
        const val folderId = "-1"
    }
}
