/*
 * Runs contact searches on the IO dispatcher and maps the service's data objects into
 * ContactsSearchRepository types. Sheet user search goes through apiCall, and organization search
 * goes through rawApiCall on the plain results body. A null result from either path, or a missing
 * result list, becomes HttpRetryCountExceeded.
 */
package com.cytefen.android.repositories.contactsearch

import com.cytefen.android.apiclientprovider.dto.ContactSearchData
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.apiCall
import com.cytefen.android.framework.network.rawApiCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactsSearchRepositoryImpl(val apiService: ContactsSearchApiService) :
        ContactsSearchRepository {
    @Throws(HttpRetryCountExceeded::class)
    override suspend fun searchSheetUsers(sheetId: Long, query: String) =
            withContext(Dispatchers.IO) {
                // A null from apiCall makes the block yield null, which the elvis after
                // withContext turns into HttpRetryCountExceeded, while an empty list maps to an
                // empty list.
                apiCall { apiService.searchSheetUsers(sheetId, query) }?.map {
                    ContactsSearchRepository.SheetUserData(
                            name = it.name,
                            email = it.email,
                            profileImage = it.profileImage
                    )
                }
            } ?: throw HttpRetryCountExceeded()

    override suspend fun searchContacts(
            query: String,
            includeGroups: Boolean,
            maxResults: Int
    ) = withContext(Dispatchers.IO) {
        rawApiCall {
            apiService.searchContacts(
                    query = query,
                    // Users are always searched; groups only on request
                    scopes = buildString {
                        // Example: includeGroups true gives "users,groups", and false gives
                        // "users".
                        append("users")
                        if (includeGroups) append(",groups")
                    },
                    maxResults = maxResults
            )
        }?.orgSearchResultItemList?.map { result ->
            ContactsSearchRepository.SearchResultData(
                    type = result.type?.toSearchResultDataType(),
                    objectId = result.objectId,
                    email = result.email,
                    name = result.name,
                    imageId = result.imageId
            )
        } ?: throw HttpRetryCountExceeded()
    }

    /**
     * Only non-null types reach this, because the call site uses ?. and leaves a missing type as
     * null.
     */
    fun ContactSearchData.Type.toSearchResultDataType() = when (this) {
        ContactSearchData.Type.USER -> ContactsSearchRepository.SearchResultData.Type.USER
        ContactSearchData.Type.GROUP -> ContactsSearchRepository.SearchResultData.Type.GROUP
    }
}
