/*
 * Looks up users, and optionally groups, by calling the server's contact search, blocking the
 * calling thread until it returns. Each returned entry is turned into a ContactInfo carrying the
 * collated match for its name, and for users its email. Entries without a type, and groups without
 * an object id, are dropped. I/O and call failures are reported to metrics and give an empty list,
 * interruption gives an empty list silently, and any other exception is rethrown.
 */
package com.cytefen.android.model.contacts

import com.cytefen.android.apiclientprovider.dto.ContactSearchData
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.Session
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.text.CollatedSearch
import java.io.IOException
import kotlinx.coroutines.runBlocking

class ServerContactProvider(private val _session: Session, private val _includeGroups: Boolean) : IConstraintContactProvider {
    override fun isNonBlocking(): Boolean {
        // Reports false because getContacts waits on a network call through runBlocking.
        return false
    }

    override fun getContacts(collatedSearch: CollatedSearch, constraint: CharSequence?): List<ContactInfo> {
        var types = "users"
        if (_includeGroups) {
            // The types argument is comma-separated: "users" alone, or "users,groups" when groups
            // are included.
            types += ",groups"
        }
        // A null constraint is sent as an empty search string and also used as the match text.
        val filter = constraint?.toString() ?: ""
        return try {
            runBlocking {
                val data = rawApiCall { _session.apiClientProvider.apiService.searchContacts(filter, types, 10) }
                // A null response, or one without a result list, yields an empty list rather than
                // an error.
                if (data != null) {
                    val items = data.orgSearchResultItemList
                    if (items != null) {
                        val searchResults = items
                                .filter { it.type != null }
                        searchResults
                                .mapNotNull { it.asContactInfo(collatedSearch, filter) }
                                .toMutableList()
                    } else {
                        mutableListOf()
                    }
                } else {
                    mutableListOf()
                }
            }
        } catch (e: Exception) {
            // Only IOException and CallException are logged. InterruptedException ends quietly
            // with no results, and everything else propagates.
            when (e) {
                is IOException, is CallException -> {
                    MetricsReporter.getInstance().reportException(e, false, "Unable to perform contacts search")
                    emptyList()
                }
                is InterruptedException -> emptyList()
                else -> throw e
            }
        }
    }

    /**
     * A user gets contact id 0 and an email match. A group needs objectId and gets no email. Any
     * other type, or a group with no objectId, returns null so that mapNotNull skips it.
     */
    private fun ContactSearchData.SearchResult.asContactInfo(collatedSearch: CollatedSearch, constraint: String): ContactInfo? {
        var info: ContactInfo? = null
        // The name match is null when the entry has no name.
        val collatedResult = this.name?.let { collatedSearch.findFirst(it, constraint) }
        when (this.type) {
            ContactSearchData.Type.USER -> {
                val emailResult = this.email?.let { collatedSearch.findFirst(it, constraint) }
                info = ContactInfo(this.name, this.email, 0L, this.imageId, collatedResult, emailResult)
            }

            ContactSearchData.Type.GROUP -> {
                this.objectId?.let {
                    info = ContactInfo(this.name, null, it.toLong(), null, collatedResult, null)
                }
            }
        }
        return info
    }

}
