/*
 * Searches the users of one sheet through the API and converts each result into a ContactInfo for
 * constraint-based contact lookup. getContacts blocks on the suspending apiCall, maps each result
 * with asContactInfo, and turns I/O, call and interruption failures into an empty list.
 */
package com.cytefen.android.model.contacts

import com.cytefen.android.apiclientprovider.dto.SharedUserSearchData
import com.cytefen.android.apiclientprovider.service.ApiService
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.ProfileImage
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.apiCall
import com.cytefen.android.text.CollatedSearch
import java.io.IOException
import kotlinx.coroutines.runBlocking

class SharedUsersSearchProvider constructor(
    private val _apiService: ApiService,
    private val _sheetId: Long
) :
    IConstraintContactProvider {

    override fun getContacts(collatedSearch: CollatedSearch, constraint: CharSequence?): List<ContactInfo> {
        return try {
            // A null constraint is sent as an empty query, and a null result from apiCall becomes
            // an empty mutable list.
            runBlocking { apiCall { _apiService.searchSheetUsers(_sheetId, constraint?.toString() ?: "") }?.map { it.asContactInfo() }?.toMutableList() ?: mutableListOf() }
        } catch (error: Exception) {
            // Only I/O, call and interruption failures are absorbed; any other exception is
            // rethrown unchanged.
            when (error) {
                is IOException, is CallException -> {
                    MetricsReporter.getInstance().reportException(error, false, "Unable to perform contacts search")
                    emptyList()
                }
                // interrupted searches yield no results and are not reported
                is InterruptedException -> emptyList()
                else -> throw error
            }
        }
    }

    /**
     * The image id appears both inside the ProfileImage and on its own, and both are null when the
     * user has no profile image.
     */
    internal fun SharedUserSearchData.asContactInfo(): ContactInfo {
        return ContactInfo(
            name,
            email,
            0,
            profileImage?.let { ProfileImage(it.imageId, it.width, it.height) },
            profileImage?.imageId,
            null,
            null
        )
    }

    /**
     * Returns false because getContacts waits for the network call through runBlocking.
     */
    override fun isNonBlocking() = false
}
