/*
 * Looks up stored contacts matching the constraint and converts each into a ContactInfo, carrying
 * over the repository's name and email hit ranges. It can drop the current user's own entry by
 * email. The call blocks through runBlocking.
 */
package com.cytefen.android.contacts.model

import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.text.CollatedSearch
import kotlinx.coroutines.runBlocking

class StoredContactProvider(
    private val contactsRepository: ContactsRepository,
    userSettingsProvider: UserSettingsProvider,
    excludeSelf: Boolean
) : IConstraintContactProvider {
    /**
     * Read once at construction, so a later change to the settings' email is not seen by this
     * instance.
     */
    private val emailToExclude = if (excludeSelf) userSettingsProvider.emailAddress else null

    override fun isNonBlocking() = false

    override fun getContacts(
        collatedSearch: CollatedSearch,
        constraint: CharSequence?
    ) = runBlocking {
        contactsRepository.getContacts(constraint?.toString()).filter { item ->
            item.email != emailToExclude
        }.map { item ->
            ContactInfo(
                item.name,
                item.email,
                0,
                null,
                item.nameSearchHitRange?.toCollatedSearchResult(),
                item.emailSearchHitRange?.toCollatedSearchResult()
            )
        }
    }

    /**
     * Copies start and end unchanged, so ranges keep the repository's offsets.
     */
    private fun ContactsRepository.ContactsRepositoryItem.SearchHitRange.toCollatedSearchResult(): CollatedSearch.Result {
        return CollatedSearch.Result(this.start, this.end)
    }
}
