/*
 * Keeps a local Room copy of contacts in step with a paged remote API and serves it back with
 * search hit ranges. refresh fetches every page in turn and stores each contact under a running
 * index that continues across pages, then calls deleteContactsAfter with the last index written.
 * startRefreshWorker queues that refresh as unique background work that waits for a network.
 * getContacts reads all rows, or the rows matching an escaped pattern, and uses a primary-strength
 * collator to find where the term first appears in each name and email, ignoring case and accents.
 */
package com.cytefen.android.repositories.contacts

import com.cytefen.android.repositories.contacts.ContactsRepository.ContactsRepositoryItem
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.AuthProvider
import com.cytefen.android.repositories.CytefenRoomDatabase
import com.cytefen.android.text.CollatedSearch
import java.text.Collator
import java.text.RuleBasedCollator

/**
 * Contacts repository implementation (Retrofit, Rooms).
 */
class ContactsRepositoryImpl(
    private val applicationContext: Context,
    private val authProvider: AuthProvider,
    database: CytefenRoomDatabase
) : ContactsRepository {

    private val contactsDao = database.contactsDao()

    override suspend fun refresh() {
        val retrofitInstance =
            authProvider.getRetrofitForCurrentToken(false) ?: error("called when not logged in")

        val apiService = retrofitInstance.create(ContactsApiService::class.java)

        // Starts as null, so the first request passes no page number.
        var pageNumberIfMoreItems: Int? = null
        var totalRecords = 0
        do {
            val mappedResponse: ContactsData? =
                rawApiCall { apiService.getContacts(pageNumberIfMoreItems) }

            if (mappedResponse != null) {
                // Indices run on from the earlier pages: if the first page held 20 contacts, the
                // second page's rows start at index 20.
                contactsDao.insert(mappedResponse.data.mapIndexed { index: Int, item: ContactsData.ContactData ->
                    ContactsDatabaseItem(index + totalRecords, item.name, item.email)
                })

                totalRecords += mappedResponse.data.size

                pageNumberIfMoreItems =
                    if (mappedResponse.pageNumber < mappedResponse.totalPages) {
                        mappedResponse.pageNumber + 1
                    } else {
                        null
                    }
            } else {
                // A null response aborts the whole refresh, so deleteContactsAfter is never
                // reached.
                throw HttpRetryCountExceeded()
            }

        } while (pageNumberIfMoreItems != null)

        // With 45 contacts received this passes 44, the last index written; with no contacts it
        // passes -1.
        contactsDao.deleteContactsAfter(totalRecords - 1)
    }

    override fun startRefreshWorker() {
        // With KEEP, a request is dropped while work named "contacts_refresh" is already queued or
        // running.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            "contacts_refresh",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(ContactsRefreshWorker::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
        )
    }

    override suspend fun getContacts(searchTerm: String?): List<ContactsRepositoryItem> {
        val collator = Collator.getInstance()
        collator.strength = Collator.PRIMARY
        val collatedSearch = CollatedSearch(collator as RuleBasedCollator)
        return if (searchTerm != null) {
            contactsDao.getContactsForPattern(searchTerm.toEscapedPattern())
        } else {
            contactsDao.getAllContacts()
        }.map {
            // Each hit range is null when there is no search term or that field has no match.
            ContactsRepositoryItem(
                name = it.name,
                email = it.email,
                nameSearchHitRange =
                searchTerm?.let {term ->
                    collatedSearch.findFirst(it.name, term)?.let { rangePair ->
                        ContactsRepositoryItem.SearchHitRange(
                            start = rangePair.start,
                            end = rangePair.end
                        )
                    }
                },
                emailSearchHitRange =
                searchTerm?.let {term ->
                    collatedSearch.findFirst(it.email, term)?.let { rangePair ->
                        ContactsRepositoryItem.SearchHitRange(
                            start = rangePair.start,
                            end = rangePair.end
                        )
                    }
                }
            )
        }
    }

    /**
     * Backslashes are doubled first, so the backslashes added before % and _ are not doubled
     * again; "50%_a" becomes "%50\%\_a%".
     */
    fun String.toEscapedPattern(): String {
        // The quote replacement result is not used; the term is wrapped with its wildcards escaped.
        val escaped = replace("\\\\".toRegex(), "\\\\\\\\")
            .replace("%".toRegex(), "\\\\%")
            .replace("_".toRegex(), "\\\\_")
        replace("'".toRegex(), "''")
        return "%$escaped%"
    }
}
