/*
 * Answers contact queries by calling the search repository synchronously on the caller's thread.
 * It turns typed search results into ContactInfo values. The typed text is matched against names,
 * and also against emails for users. Network failures end with an empty list, and other errors are
 * rethrown.
 */
package com.cytefen.android.contacts.model

import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository.SearchResultData
import com.cytefen.android.text.CollatedSearch

import java.io.IOException

import kotlinx.coroutines.runBlocking

/**
 * A server-side [IConstraintContactProvider] implementation.
 *
 *
 * This provider is blocking, i.e. it performs the query
 * in the same thread that calls [getContacts].
 */
class ServerContactProvider(
    private val contactSearchRepository: ContactsSearchRepository,
    private val includeGroups: Boolean,
) : IConstraintContactProvider {

    /**
     * Returning false tells callers that getContacts blocks until the search finishes.
     */
    override fun isNonBlocking(): Boolean {
        return false
    }

    /**
     * A null constraint is searched as an empty string. The call passes includeGroups and 10 to
     * the repository.
     */
    override fun getContacts(collatedSearch: CollatedSearch, constraint: CharSequence?): List<ContactInfo> {
        val query = constraint?.toString() ?: ""
        return try {
            runBlocking {
                val result: List<SearchResultData>? = try {
                    contactSearchRepository.searchContacts(query, includeGroups, 10)
                } catch (_: HttpRetryCountExceeded) {
                    // Running out of retries becomes null and then an empty mutable list, without
                    // a metrics report.
                    null // can't do more here
                }

                result?.mapNotNull {
                    // skip results without a type
                    if (it.type != null) {
                        it.asContactInfo(collatedSearch, query)
                    } else {
                        null
                    }
                }
                    ?.toMutableList()
                    ?: mutableListOf()
            }
        } catch (e: Exception) {
            // The outer catch covers the whole runBlocking call. IO and call failures are reported
            // and give an empty list. Interruption gives an empty list without a report, and any
            // other exception is thrown again.
            when (e) {
                is IOException,
                is CallException,
                -> {
                    MetricsReporter.getInstance().reportException(e, "Unable to perform contacts search")
                    emptyList()
                }
                is InterruptedException -> emptyList()
                else -> throw e
            }
        }
    }

    /**
     * A user keeps its email and gets id 0. A group needs an objectId, which is converted to Long,
     * or the result is null. Any other type also gives null, which the caller's mapNotNull drops.
     */
    fun SearchResultData.asContactInfo(collatedSearch: CollatedSearch, constraint: String): ContactInfo? {
        val firstName = name?.let { collatedSearch.findFirst(it, constraint) }
        return when (type) {
            SearchResultData.Type.USER -> {
                val userSecond = email?.let { collatedSearch.findFirst(it, constraint) }
                ContactInfo(name, email, 0, imageId, firstName, userSecond)
            }
            SearchResultData.Type.GROUP -> {
                objectId?.let { ContactInfo(name, null, it.toLong(), null, firstName, null) }
            }
            else -> null
        }
    }
}
