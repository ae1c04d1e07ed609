/*
 * Searches the users of one sheet (_sheetId) for the typed constraint through the repository and
 * turns each hit into a ContactInfo. getContacts blocks the calling thread with runBlocking while
 * the repository call runs, which is why isNonBlocking reports false. Failures become an empty
 * list in most cases; only unexpected exception types escape to the caller.
 */
package com.cytefen.android.contacts.model

import com.cytefen.android.framework.model.ProfileImage
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.text.CollatedSearch
import java.io.IOException
import kotlinx.coroutines.runBlocking

class SharedUsersSearchProvider(
    val contactsSearchRepository: ContactsSearchRepository,
    private val _sheetId: Long
) : IConstraintContactProvider {
    override fun getContacts(
        collatedSearch: CollatedSearch,
        constraint: CharSequence?
    ): List<ContactInfo> {
        // A null constraint becomes an empty query, so the repository is still called rather than
        // skipped.
        val query = constraint?.toString() ?: ""
        return try {
            runBlocking {
                // Retry exhaustion yields an empty result without reporting
                val userData = try {
                    contactsSearchRepository.searchSheetUsers(_sheetId, query)
                } catch (e: HttpRetryCountExceeded) {
                    null
                }
                userData?.map { it.asContactInfo() }?.toMutableList() ?: mutableListOf()
            }
        } catch (e: Exception) {
            // IOException and CallException are reported to metrics, then give an empty list;
            // InterruptedException gives an empty list silently; any other exception is rethrown.
            when (e) {
                is IOException, is CallException -> {
                    MetricsReporter.getInstance()
                        .reportException(e, "Unable to perform contacts search")
                    emptyList()
                }
                is InterruptedException -> emptyList()
                else -> throw e
            }
        }
    }

    /**
     * Sheet users carry no search hit ranges, so both range fields are null; without a profile
     * image, the image and image id are both null.
     */
    private fun ContactsSearchRepository.SheetUserData.asContactInfo(): ContactInfo {
        return ContactInfo(
            name,
            email,
            0,
            profileImage?.run {
                ProfileImage(imageId, width, height)
            },
            profileImage?.imageId,
            null,
            null,
        )
    }

    override fun isNonBlocking(): Boolean = false
}
