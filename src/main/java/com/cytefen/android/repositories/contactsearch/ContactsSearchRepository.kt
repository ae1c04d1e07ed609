package com.cytefen.android.repositories.contactsearch

import com.cytefen.android.apiclientprovider.dto.ProfileImageData

/**
 * Searches the organization's users and groups, and the users a sheet is shared with, on the
 * server.
 */
interface ContactsSearchRepository {
    data class SearchResultData(
        val type: Type?,
        val objectId: Long?,
        val email: String?,
        val name: String?,
        val imageId: String?
    ) {
        enum class Type {
            USER,
            GROUP
        }
    }

    data class SheetUserData(
        val name: String?,
        val email: String?,
        val profileImage: ProfileImageData?
    )

    suspend fun searchContacts(query: String, includeGroups: Boolean, maxResults: Int): List<SearchResultData>

    suspend fun searchSheetUsers(sheetId: Long, query: String): List<SheetUserData>
}
